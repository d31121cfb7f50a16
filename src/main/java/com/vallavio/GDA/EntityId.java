/*
 * Plain value of three public ints, which EntityIdHelper marshals as three longs. The full
 * constructor takes them in that wire order.
 */
package com.vallavio.GDA;

/**
 * IDL struct naming one entity of a GDA data server: its id, the name space it lives in and its
 * entity type. All three start at 0, which names the top level.
 */
public final class EntityId
  implements org.omg.CORBA.portable.IDLEntity {
  private static final long serialVersionUID = 1L;

  public int id = 0;
  public int name_space = 0;
  public int entity_type = 0;

  public EntityId() {
  }

  public EntityId(int id, int name_space, int entity_type) {
    this.id = id;
    this.name_space = name_space;
    this.entity_type = entity_type;
  }
}
