/*
 * Plain data struct holding a name, a 32-bit dtm value and a Property array, all public and set
 * directly or through the full constructor.
 */
package com.vallavio.LOG;

final public class WellData
    implements org.omg.CORBA.portable.IDLEntity
{
    private static final long serialVersionUID = -538638393157923044L;

    public String name = null;
    public int dtm = 0;
    public Property properties[] = null;

    public WellData()
    {
    }

    public WellData(String name, int dtm, Property[] properties)
    {
        this.name = name;
        this.dtm = dtm;
        this.properties = properties;
    }

}
