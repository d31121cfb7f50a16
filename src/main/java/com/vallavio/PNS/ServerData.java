/*
 * Public, mutable record describing one server model, received as the data argument of addModel.
 * It holds five strings and two NameValue parameter lists. The no-argument constructor leaves
 * every field null. The full constructor stores each argument directly, keeping the caller's
 * arrays by reference.
 */
package com.vallavio.PNS;

public final class ServerData implements org.omg.CORBA.portable.IDLEntity
{
        private static final long serialVersionUID = -2535638558218490287L;
        public String feature = null;
        public String model = null;
        public String revision = null;
        public String description = null;
        public String dataset = null;
        public NameValue[] startup_parameters = null;
        public NameValue[] runtime_parameters = null;
        public ServerData ()
        {
        } // ctor

        public ServerData (String _feature, String _model, String _revision, String _description, String _dataset, NameValue[] _startup_parameters, NameValue[] _runtime_parameters)
        {
                feature = _feature;
                model = _model;
                revision = _revision;
                description = _description;
                dataset = _dataset;
                startup_parameters = _startup_parameters;
                runtime_parameters = _runtime_parameters;
        } // ctor

} // class ServerData
