/*
 * Describes a mutable tree node with an id, a name and an attached object, linked to its father,
 * its children and the HierarchyResolver serving as root, with a debug string form.
 */
package com.dalrolia.common.core.expression.interfaces;

import java.util.List;

public interface HierarchyNode {

    void setNodeId(String nodeId);

    String getNodeId();

    Object getRefObject();

    void setRefObject(Object refObject);

    HierarchyResolver getRoot();

    void setRoot(HierarchyResolver root);

    HierarchyNode getFather();

    void setFather(HierarchyNode father);

    List getChildren();

    void addChild(HierarchyNode child);

    String getName();

    void setName(String name);

    String toDebugString();
}
