/*
 * Declares type name, container name and uid accessors for model objects, and orders them by uid,
 * falling back to hash-code difference when either uid is null.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

public abstract class WITSMLObject implements Comparable<WITSMLObject> {
    public abstract String getWITSMLType();

    public abstract String getWITSMLContainerType();

    public abstract String getUid();

    public abstract void setUid(String uid);

    @Override
    public int compareTo(WITSMLObject o) {
        String uid = getUid();
        String uid1 = o.getUid();
        if (uid != null && uid1 != null) {
            return uid.compareTo(uid1);
        }
        return hashCode() - o.hashCode();
    }
}
