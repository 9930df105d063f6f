package com.dalrolia.common.core.interfaces;

/**
 * The returned copy must not share nested mutable fields with this object.
 */
public interface DeepCloneable {

  /**
   * Creates a deep clone of this object.
   *
   * Note : if at least one of the nested field of the object is instanciated into
   * the postClone method, you should always call the super.postClone().
   *
   * @return a clone of this.
   */
  public Object deepClone();

  /** Will be called at the end of the deepClone() method. */
  public void postClone();
}
