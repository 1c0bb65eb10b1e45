// Part of the node runtime's stand-in: an object in the node's shared memory, kept until deleted.
package com.kabira.platform;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class ManagedObject
{
    /** The objects in shared memory that are not deleted */
    private static final Set<ManagedObject> EXTENT =
        Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public ManagedObject()
    {
        EXTENT.add(this);
    }

    /**
     * Delete a managed object from shared memory
     *
     * @param object Object to delete
     */
    public static void delete(ManagedObject object)
    {
        EXTENT.remove(object);
    }
}
