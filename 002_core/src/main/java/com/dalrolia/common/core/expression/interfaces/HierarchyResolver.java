/*
 * Answers tree queries about objects named by strings: hierarchy and node ids, children optionally
 * at one level, and ids between begin and end levels, absolute or relative. It also returns
 * sub-hierarchy, brother, father, root and own ids as string sets, tests membership and lists
 * objects. It edits the tree through its root node and through adding, removing and looking up
 * nodes.
 */
package com.dalrolia.common.core.expression.interfaces;

import java.util.Set;

public interface HierarchyResolver {

    String getHierarchyId(String anObject);

    Set<String> getChildIds(String anObject, int aLevel);

    Set<String> getChildIds(String anObject);

    Set<String> getHierarchyIds(String anObject, int aBeginLevel, int anEndLevel);

    Set<String> getHierarchyIds(String anObject, int aBeginLevel, int anEndLevel, boolean aRelativeLevel);

    Set<String> getSubHierarchyIds(String anObject, int aBeginLevel, int anEndLevel);

    Set<String> getBrotherIds(String anObject);

    Set<String> getFatherId(String anObject);

    Set<String> getRootId(String anObject);

    Set<String> getThisId(String anObject);

    boolean contains(String anObject);

    Set<String> getObjectIds();

    String getHierarchyNodeId(String anObject);

    HierarchyNode getRootNode();

    void setRootNode(HierarchyNode rootNode);

    HierarchyNode getNode(String nodeId);

    void addNode(HierarchyNode node);

    boolean removeNode(HierarchyNode node);

    Set<String> getObjects();
}
