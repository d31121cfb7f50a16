package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;

public class EquipmentItem extends NamedObject
{
    
    /** opens this item: it counts as open if its edit status is 2,
     *  otherwise it is opened by an assembly walk
     */
    public boolean open(boolean modifiable)
    {
        try
        {
        	Walks.checkWalk(session, "AssemblyWalk");
        	long[] keys = new long[] {objectKey};
        	
        	// Edit status 2 counts as already open and no walk is made.
        	int[] editStatus = ((BaseObjectProvider)session).getEditStatus(keys);
        	
        	open = (editStatus != null && editStatus[0] == 2);

        	// Walk mode 2 when modifiable, otherwise 0; a non-null result means opened.
        	if (!open)
        		open = ((WalkProvider)session).walk(keys, "AssemblyWalk", modifiable ? 2 : 0) != null;
        }
        catch (Exception e)
        {
            // Any failure leaves the item closed instead of throwing.
            e.printStackTrace();
            open = false;
        }
        return open;
    }
    
}
