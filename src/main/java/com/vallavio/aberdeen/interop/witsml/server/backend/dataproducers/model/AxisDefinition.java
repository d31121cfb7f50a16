/*
 * Holds only a uid and answers fixed type names: "axisDefinition" for one element and
 * "axisDefinitions" for its container. All of its members are final.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

/**
 * An axis definition of a multi-dimensional log curve or channel.
 */
public class AxisDefinition extends WITSMLObject {
    private String uid;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public final String getWITSMLType() {
        return "axisDefinition";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "axisDefinitions";
    }
}
