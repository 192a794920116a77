/*
 * Describes one relation record: its id, tag, parent id, description, relationship kind, item
 * type, display id, and the related object's details in a KnowledgeRelationRealObject. Every field
 * is private and exposed only through getters, with no setters or constructor declared.
 */
package com.zaldetra.myit.spice.model.knowledgearticle;

public class KnowledgeRelation {
  private String id;
  private String tag;
  private String parentId;
  private String desc;
  private RelationshipType relationshipType;
  private RelationItemType type;
  private String displayId;
  private KnowledgeRelationRealObject realObject;

  public RelationItemType getType() {
    return type;
  }

  public String getDisplayId() {
    return displayId;
  }

  public String getParentId() {
    return parentId;
  }

  public String getDesc() {
    return desc;
  }

  public RelationshipType getRelationshipType() {
    return relationshipType;
  }

  public String getTag() {
    return tag;
  }

  public KnowledgeRelationRealObject getRealObject() {
    return realObject;
  }

  public String getId() {
    return id;
  }
}
