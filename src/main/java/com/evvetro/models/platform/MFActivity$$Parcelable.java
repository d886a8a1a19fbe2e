/*
 * Flattens an MFActivity into an Android Parcel and rebuilds it, wrapping the instance so that it
 * can travel as a Parcelable. write and read handle the same nine values in the same fixed order,
 * and they pass the nested user and properties objects to those types' own wrappers with a shared
 * IdentityCollection. Each object is tagged with an integer key. An object already seen in one
 * pass is written as its key alone and is read back as the same instance.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFActivity$$Parcelable
    implements Parcelable, ParcelWrapper<MFActivity>
{

    private MFActivity activity;
    /**
     * CREATOR starts a fresh IdentityCollection for each top-level parcel, so keys only match
     * within a single read.
     */
    public static final Parcelable.Creator<MFActivity$$Parcelable> CREATOR = new Parcelable.Creator<MFActivity$$Parcelable>()
    {


        public MFActivity$$Parcelable createFromParcel(Parcel parcel)
        {
            return new MFActivity$$Parcelable(MFActivity$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public MFActivity$$Parcelable[] newArray(int size)
        {
            return new MFActivity$$Parcelable[size] ;
        }

    }
    ;

    public MFActivity$$Parcelable(MFActivity activity)
    {
        this.activity = activity;
    }

    public int describeContents()
    {
        return  0 ;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // Each writeToParcel call also uses a new collection, so shared instances are deduplicated
        // only inside one call.
        write(activity, parcel, flags, new IdentityCollection());
    }

    public static void write(MFActivity activity, Parcel parcel, int flags, IdentityCollection identities)
    {
        // getKey gives -1 for an object not yet seen. Otherwise only the earlier key is written,
        // and read turns that key back into the same instance.
        int identity = identities .getKey(activity);
        if (identity  != (-1)) {
            parcel .writeInt(identity );
        } else {
            identity  = identities .put(activity);
            parcel .writeInt(identity );
            // The boolean travels as an int, 1 for true and 0 for false; read treats only 1 as
            // true.
            parcel .writeInt(activity .isObjectDeleted()?(1):(0));
            // Every value after the key must follow read's order exactly. Swapping two writes
            // would shift every later read onto the wrong value.
            parcel .writeSerializable(activity .getEntryDate());
            parcel .writeString(activity .getEntityType());
            parcel .writeString(activity .getAction());
            parcel .writeInt(activity .getId());
            parcel .writeString(activity .getIPAddress());
            MFActivity$User$$Parcelable.write(activity .getUser(), parcel, flags, identities );
            parcel .writeInt(activity .getObjectID());
            MFProperties$$Parcelable.write(activity .getProperties(), parcel, flags, identities );
        }
    }

    public MFActivity getParcel()
    {
        return activity;
    }

    public static MFActivity read(Parcel parcel, IdentityCollection identities)
    {
        // The first int is the key. A known key that is still reserved means this object is being
        // built higher up in the same read, so the loop is refused.
        int identity = parcel .readInt();
        if (identities .containsKey(identity)) {
            if (identities .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((MFActivity) identities .get(identity));
        } else {
            // Reserving a slot before any fields are read marks this object as under construction,
            // which the loop check above relies on.
            int key = identities .reserve();
            MFActivity activity = new MFActivity();
            identities .put(key, activity);
            boolean objectDeleted = parcel .readInt() == 1;
            // setField writes private fields by name, so each string must match a field declared
            // in MFActivity. Renaming a field breaks this only at run time.
            InjectionUtil.setField(MFActivity.class, activity, "objectDeleted", objectDeleted);
            InjectionUtil.setField(MFActivity.class, activity, "entryDate", ((Date) parcel .readSerializable()));
            InjectionUtil.setField(MFActivity.class, activity, "entityType", parcel .readString());
            InjectionUtil.setField(MFActivity.class, activity, "action", parcel .readString());
            InjectionUtil.setField(MFActivity.class, activity, "id", parcel .readInt());
            InjectionUtil.setField(MFActivity.class, activity, "IPAddress", parcel .readString());
            InjectionUtil.setField(MFActivity.class, activity, "user", MFActivity$User$$Parcelable.read(parcel, identities));
            InjectionUtil.setField(MFActivity.class, activity, "objectID", parcel .readInt());
            InjectionUtil.setField(MFActivity.class, activity, "properties", MFProperties$$Parcelable.read(parcel, identities));
            // The object is stored under the key read from the parcel, so later references to that
            // key return this instance.
            identities .put(identity, activity);
            return activity;
        }
    }

}
