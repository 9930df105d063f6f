/*
 * Declares a pair of string transforms for passwords, one through cryptPwd and one through
 * uncryptPwd.
 */
package com.dalrolia.common.core.interfaces;

public interface Crypter {

  public String cryptPwd(String pwd);

  public String uncryptPwd(String pwd);
  
}
