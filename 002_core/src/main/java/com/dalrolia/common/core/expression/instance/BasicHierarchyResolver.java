package com.dalrolia.common.core.expression.instance;

import com.dalrolia.common.core.expression.interfaces.HierarchyNode;
import com.dalrolia.common.core.expression.interfaces.HierarchyResolver;
import com.dalrolia.common.core.interfaces.IdGenerator;
import com.dalrolia.common.core.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolve a hierarchy from a node identifier.
 *
 * A single <code>HierarchyResolver</code> instance can be used to resolve
 * a set of <code>HierarchyNode</code> instances.
 * And a <code>HierarchyNode</code> could have an associated
 * <code>HierarchyResolver</code> that holds the node's children for instance
 * (and several node's in the hierarchy could have their own resolver). This way
 * sub-nodes for a given node would share the parent node resolver.
 */

public class BasicHierarchyResolver
  implements HierarchyResolver
{
  /**
   * Maps the containing id built by getHierarchyNodeId to its node.
   */
  private Map hierarchy;
  private HierarchyNode rootNode;
  private Set useLink;
  /**
   * The id generator for this resolver. This id generator (which can be null)
   * takes the resolver's id and a relative node's id to generate a containing
   * id, which is unique throughout all resolvers (within the enclosing
   * resolvers tree).
   */
  protected IdGenerator idGenerator;
  /**
   * The id associated with this hierarchy resolver.
   * This resolver holds a part of the hierarchy for the object that
   * holds the values. This sub-part/hierarchy can be accessed only
   * through this id.
   */
  protected String id;
  private String xmlIdLabel;

  public BasicHierarchyResolver()
  {
    // With no id generator, containing ids are the plain node ids, and the default label is
    // "goid".
    this("", "goid", null);
  }

  public BasicHierarchyResolver(String id)
  {
    this(id, "goid", null);
  }


  public BasicHierarchyResolver(String id, String xmlIdLabel, IdGenerator idGenerator)
  {
    this.id = id;
    this.xmlIdLabel = xmlIdLabel;
    this.idGenerator = idGenerator;
    initialise();
  }

  /**
   * Only the index and the root are reset. The nodes' own children lists are left as they were.
   */
  private void initialise()
  {
    hierarchy = new HashMap();
    rootNode = null;
    useLink = new HashSet();
  }
  /**
   * Return the root node of this hierarchy.
   */
  public HierarchyNode getRootNode()
  {
    return this.rootNode;
  }
  /**
   * Set the root node of this hierarchy.
   */
  public void setRootNode(HierarchyNode rootNode)
  {
    this.rootNode = rootNode;
  }

  /**
   * Get the node brothers for a given node.
   * <p>Two nodes are brothers if they have the same father, and the same
   *    resolver.</p>
   *
   * @param refId The id in this hierarchy, <b>not a hierarchy containing id</b>.
   *                The node gotten from this id serves as a reference point.
   * @return The brothers node id.
   */
  public Set<String> getBrotherIds(String refId)
  {
    Set<String> set = new HashSet<String>();
    // The root, or any node without a father, has no brothers, so the set is empty.
    HierarchyNode node = (HierarchyNode)hierarchy.get(refId);
    if (node == null)
      return set;
    HierarchyNode father = node.getFather();
    if (father == null)
      return set;

    getChildren(set, father, 1);
    set.remove(refId);
    return set;
  }

  /**
   * Get the father node of a given node.
   *
   * @param refId The id in this hierarchy, <b>not in a hierarchy containing id</b>.
   *                The node gotten from this id serves as a reference point.
   * @return The father node id, or the reference node's own id if it has no father;
   *         the empty set if the reference node cannot be found.
   */
  public Set<String> getFatherId(String refId)
  {
    Set<String> set = new HashSet<String>();
    HierarchyNode node = (HierarchyNode)hierarchy.get(refId);
    if (node == null)
      return set;

    HierarchyNode father = node.getFather();
    if (father == null)
    { //The root node has no father but by convention is considered its own father.
      set.add(getHierarchyNodeId(node.getNodeId()));
      return set;
    }
    set.add(getHierarchyNodeId(father.getNodeId()));
    return set;
  }
  /**
   * Get the children of a given node.
   * <p>A child shall be searched in the resolver of the reference node.</p>
   *
   * @param refId The id in this hierarchy, <b>not a hierarchy containing id</b>.
   *                The node gotten from this id serves as a reference point.
   * @return The set of children ids.
   */
  public Set<String> getChildIds(String refId)
  {
    return getChildIds(refId, Integer.MAX_VALUE);
  }
  /**
   * Get the children of a given node with a maximum depth.
   * <p>A child shall be searched in the resolver of the reference node.</p>
   *
   * @param refId The id in this hierarchy, <b>not a hierarchy containing id</b>.
   *                The node gotten from this id serves as a reference point.
   * @param level The maximum depth. If negative, maxint is used.
   * @return The set of children ids.
   */
  public Set<String> getChildIds(String refId, int level)
  {
    Set<String> set = new HashSet<String>();
    HierarchyNode node = (HierarchyNode)hierarchy.get(refId);
    if (node == null)
      return set;
    // A negative level means unlimited depth.
    if (level < 0)
      level = Integer.MAX_VALUE;

    getChildren(set, node, level);
    return set;
  }

  /**
   * Fill in the set, in which child node ids are added under given node.
   * <p>A child shall be searched in the resolver of the reference node.</p>
   * <p>The given node itself is not added.</p>
   *
   * @param set The (output) set in which children node ids are added. If no children
   *             can be found for the given node, the set is not changed.
   * @param node The node with which we search children.
   * @param level The maximum depth.
   */
  private void getChildren(Set set, HierarchyNode node, int level)
  {
    // level counts depth below the given node: 1 adds direct children only, and 2 adds children
    // and grandchildren. The recursion stops at 1, so Integer.MAX_VALUE never underflows. Null
    // entries are skipped, and an id reached twice is stored once.
    if (level <= 0)
      return;

    List children = node.getChildren();
    for(int i = 0; i < children.size(); i++)
    {
      HierarchyNode child = (HierarchyNode)children.get(i);
      if (child != null)
      {
        set.add(getHierarchyNodeId(child.getNodeId()));
        if (level > 1)
          getChildren(set, child, level - 1);
      }
    }
  }
  /**
   * Get the part (a subset) of the hierarchy of this resolver rooted at
   * <code>refId</code>.
   *
   * @param refId The id of the reference node marking the position of this
   *              resolver within the hierarchy. If <code>refId</code> is null,
   *              then the root node is used.
   * @param fromLevel Start the resolution at level <code>fromLevel</code>
   *                  under the reference node. If negative, 0 is used.
   * @param level The maximum depth. If negative, maxint is used.
   * @return The hierarchy (as a set) of ids, which do <b>not</b> contain the
   *         ids of hierarchies <b>before</b> the reference node. The set is
   *         empty if the reference node cannot be found.
   */
  public Set<String> getSubHierarchyIds(String refId, int fromLevel, int level)
  {
    Set<String> set = new HashSet<String>();
    // Negative arguments are clamped: fromLevel to 0, and level to unbounded.
    if (fromLevel < 0)
      fromLevel = 0;
    if (level < 0)
      level = Integer.MAX_VALUE;

    HierarchyNode node;
    // A null refId starts from rootNode, which is set only by setRootNode or readXmlTagNode.
    if (refId != null)
      node = (HierarchyNode)hierarchy.get(refId);
    else
      node = rootNode;

    if (node == null)
      return set;
    getSubHierarchy(set, node, fromLevel, level);
    return set;
  }

  /**
   * Get the neigbourhood, i.e. part (a subset) of the complete hierarchy for this
   * resolver.
   * A neighbourhood is defined relatively to the reference node (having the
   * reference id <code>refId</code>).
   * @param refId The reference node's id (of this reference node in this resolver).
   *              This node serves as the center of the neigbourhood. If null,
   *              the root node is used.
   * @param fromLevel Start the resolution at level <code>fromLevel</code>
   *                  above the reference node. If <code>fromLevel</code> is
   *                  negative, 0 is used.
   * @param level The maximum depth, i.e. this resolution process continues
   *              up to a maximum of <code>level</code> children levels below
   *              <code>fromLevel</code>.
   *              If <code>level</code> value is negative, maxint is used.
   * @return The hierarchy (as a set) of ids.
   */
  public Set<String> getHierarchyIds(String refId, int fromLevel, int level)
  {
    return getHierarchyIds(refId, fromLevel, level, false);
  }

  /**
   * Get the neigbourhood, i.e. part (a subset) of the complete hierarchy for this
   * resolver.
   * A neighbourhood is defined relatively to the reference node (having the
   * reference id <code>refId</code>).
   * @param refId The reference node's id (of this reference node in this resolver).
   *              This node serves as the center of the neigbourhood. If null,
   *              the root node is used.
   * @param fromLevel Start the resolution at level <code>fromLevel</code>
   *                  above the reference node. If <code>fromLevel</code> is
   *                  negative, 0 is used.
   * @param level The maximum depth, i.e. this resolution process continues
   *              up to a maximum of <code>level</code> children levels below
   *              <code>fromLevel</code>.
   *              If <code>level</code> value is negative, maxint is used.
   * @param removeHead If <tt>true</tt> the head of the hierarchy, i.e. the
   *                   start node, is not added.
   * @return The hierarchy (as a set) of ids.
   */
  public Set<String> getHierarchyIds(String refId, int fromLevel, int level, boolean removeHead)
  {
    Set<String> set = new HashSet<String>();
    if (fromLevel < 0)
      fromLevel = 0;
    if (level < 0)
      level = Integer.MAX_VALUE;

    HierarchyNode node;
    if (refId != null)
      node = (HierarchyNode)hierarchy.get(refId);
    else
      node = rootNode;

    if (node == null)
      return set;

    getHierarchy(set, node, fromLevel, level, removeHead);
    return set;
  }

  /**
   * Find hierarchy levels above the reference node.
   * The node reached <code>upLevel</code> levels above the reference node
   * (or the topmost node, if reached earlier) is the start node; it is added
   * unless <code>removeHead</code> is set, then its children are added.
   *
   * @param set The set to which node ids are added.
   * @param node The reference node.
   * @param upLevel The number of levels to go up from the reference node.
   * @param level The maximum depth, i.e. this resolution process continues
   *              up to a maximum of <code>level</code> children levels below
   *              <code>fromLevel</code>.
   * @param removeHead If <tt>true</tt> the start node is not added.
   */
  private void getHierarchy(Set set, HierarchyNode node, int upLevel, int level, boolean removeHead)
  {
    // Public callers clamp fromLevel, so a negative upLevel only occurs on direct calls.
    if (upLevel < 0)
      return;

    int up = upLevel;
    HierarchyNode father = null;
    HierarchyNode startFather = node;
    // If the top is reached early, up keeps the number of levels not climbed, and that number is
    // taken off the depth below. For example, with upLevel 2 and level 3 on a child of the root,
    // the loop stops at the root with up 1, so two levels are added below the root.
    for(; up > 0; up--)
    {
      father = startFather.getFather();
      if (father == null)
        break;
      startFather = father;
    }
    if (!removeHead)
      set.add(getHierarchyNodeId(startFather.getNodeId()));
    // up is at least 0, so level - up cannot overflow, even for Integer.MAX_VALUE.
    if (level - up > 0)
      getChildren(set, startFather, level - up);
  }

  /**
   * Find hierarchy levels below the reference node.
   * The nodes at <code>downLevel</code> below the reference node are added,
   * together with their children down to <code>level</code> levels.
   * @param set The set to which node ids are added.
   * @param node The reference node.
   * @param downLevel The offset in the hierarchy (zero for the reference node).
   * @param level The maximum depth of children added below the nodes
   *              at <code>downLevel</code>.
   */
  private void getSubHierarchy(Set<String> set, HierarchyNode node, int downLevel, int level)
  {
    // The method descends downLevel levels first. A leaf reached before then adds nothing.
    if (downLevel < 0)
      return;

    List children = node.getChildren();
    for(int i = 0; i < children.size(); i++)
    {
      HierarchyNode child = (HierarchyNode)children.get(i);
      if (child != null)
      {
        // At the target level each child is added only when level > 0, together with its
        // descendants down to level - 1. The node itself is always added. For example, fromLevel 0
        // and level 1 gives the reference node and its direct children. Level 0 gives just the
        // nodes at fromLevel.
        if (downLevel > 0)
          getSubHierarchy(set, child, downLevel - 1, level);
        else
        {
          getChildren(set, child, level - 1);
          if (level > 0)
            set.add(getHierarchyNodeId(child.getNodeId()));
        }
      }
    }
    if (downLevel == 0)
      set.add(getHierarchyNodeId(node.getNodeId()));
  }
  /**
   * Return the id associated with this resolver.
   * @param refId A node id to reference.
   * @return The upper associated id (to the <b>root</b> hierarchy), or
   *         null if parameter <code>id</code> is not found in its root hierarchy.
   */
  public String getHierarchyId(String refId)
  {
    // A null refId returns this resolver's own id. Otherwise the node's own resolver answers, and
    // that resolver may be a different one.
    if (refId == null)
      return id;
    HierarchyNode node = (HierarchyNode)hierarchy.get(refId);
    if (node == null)
      return null;
    HierarchyResolver rootResolver = node.getRoot();
    if (rootResolver == null)
      return null;
    return rootResolver.getHierarchyId(null);
  }
  /**
   * Get the root id for the reference id <code>refId</code>.
   * @param refId The reference id.
   * @return The set of ids for the root node -- containing the hierarchy id,
   *         or the empty set if <code>refId</code> cannot be found.
   */
  public Set<String> getRootId(String refId)
  {
    Set<String> set = new HashSet<String>();
    HierarchyNode node = (HierarchyNode)hierarchy.get(refId);
    if (node == null)
      return set;

    // The root is taken from the node's resolver, but its id is built with this resolver's
    // generator.
    HierarchyResolver hier = node.getRoot();
    if (hier == null)
      return set;
    HierarchyNode rootNode = hier.getRootNode();
    if (rootNode == null)
      return set;
    set.add(getHierarchyNodeId(rootNode.getNodeId()));
    return set;
  }
  /**
   * Get this id for the reference id <code>refId</code>.
   * @param refId The reference id.
   * @return This single id, containing the hierarchy id in which it is defined,
   *         or the empty set if <code>refId</code> cannot be found.
   */
  public Set<String> getThisId(String refId)
  {
    Set<String> set = new HashSet<String>();
    HierarchyNode node = (HierarchyNode)hierarchy.get(refId);
    if (node == null)
      return set;
    set.add(getHierarchyNodeId(node.getNodeId()));
    return set;
  }
  /**
   * Retrieve all the object ids contained in this resolver.
   * This is similar to getHierarchyIds(null, 0, Integer.MAX_VALUE).
   * @return The set of object ids. If no root node is defined, then this set is empty.
   *         This set id built from the child nodes of the root node.
   *         At least the root node id is added, if not null.
   */
  public Set<String> getObjectIds()
  {
    Set<String> set = new HashSet<String>();
    // Without a root node the set is empty, even if nodes were added with addNode.
    if (rootNode == null)
      return set;

    set.add(getHierarchyNodeId(rootNode.getNodeId()));
    getChildren(set, rootNode, Integer.MAX_VALUE);
    return set;
  }

  /**
   * See if this hierarchy resolver holds this object's reference id.
   * @param refId
   * @return true if this hierarchy contains this reference
   */
  public boolean contains(String refId)
  { //Fast check, without building a new string.
    // refId has to be a containing id, since that is how keys are stored.
    return hierarchy.containsKey(refId);
  }

  /**
   * Return the content of a debug string view of this resolver.
   * @return The debug description.
   */
  public String toString()
  {
    String str = super.toString();
    if (this.rootNode != null)
      str += StringUtil.printString("rootNode", rootNode.toDebugString());
    return str;
  }

  /**
   * Add a hierarchy node.
   * @param node The node to add. A node is defined by its id (as a string).
   */
  public void addNode(HierarchyNode node)
  { //Add the hierarchy's id in front of the node id.
    // A node whose id maps to an existing key replaces the earlier node in the index.
    hierarchy.put(getHierarchyNodeId(node.getNodeId()), node);
  }

  /**
   * Get the current hierarchy's id.
   */
  public String getId()
  {
    return id;
  }
  /**
   * Get the hierarchy's id that uniquely identifies the node in the hierarchy.
   * @param nodeId The node id in this hierachy (without the enclosing
   *               hierarchy ids, i.e. <b>not a containing id</b>).
   * @return The associated id.
   */
  public String getHierarchyNodeId(String nodeId)
  {
    if (idGenerator != null)
      return idGenerator.makeContainerId(id, nodeId);
    else
      return nodeId;
  }
  /**
   * Get a node from its id. Return null if none can be found.
   *
   * @param id The hierarchy node id, as returned by <code>getHierarchyNodeId</code>.
   */
  public HierarchyNode getNode(String id)
  { //Get the hierarchy's element.
    return (HierarchyNode)hierarchy.get(id);
  }

  /**
   * Get the linked objects to these hierarchy's nodes.
   *
   * @return The set of objects.
   */
  public Set getObjects()
  {
    Set set = new HashSet();
    // Keys are checked for null because a null node id with no generator is stored under a null
    // key. The same reference object found on several nodes is returned once.
    Iterator iter = hierarchy.keySet().iterator();
    while(iter.hasNext())
    {
      Object o = iter.next();
      if (o == null)
        continue;
      HierarchyNode node = (HierarchyNode)hierarchy.get(o);
      Object ref = node.getRefObject();
      if (ref != null)
        set.add(ref);
    }
    return set;
  }

  //XmlTagNodeReadable.
  public HierarchyNode readXmlTagNode(String text, Map attributes)
  {
    String nodeId = (String)attributes.get(xmlIdLabel);
    if (rootNode != null)
    {
    }
    // Each call replaces rootNode. An earlier root stays in the index, because the constructor
    // registered it there.
    rootNode = new BasicHierarchyNode(this, null, xmlIdLabel, nodeId);
    return rootNode;
  }

  public void removeAll()
  {
    initialise();
  }

  public boolean removeNode(HierarchyNode node)
  {
    // Only the index entry is removed. The node stays in its father's children list, so
    // getChildIds and similar walks still report it.
    return (hierarchy.remove(getHierarchyNodeId(node.getNodeId())) != null);
  }
}
