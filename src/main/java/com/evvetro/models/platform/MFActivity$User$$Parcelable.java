/*
 * Writes an MFActivity.User into a Parcel and reads it back, using the same key scheme as the
 * activity wrapper. A user is written as an integer key followed by its id and email strings. If
 * the same instance was already written with this IdentityCollection, only the key is written.
 * Reading a key that is already known returns that earlier instance.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFActivity$User$$Parcelable
    implements Parcelable, ParcelWrapper<MFActivity.User>
{

    private MFActivity.User user;
    public static final Parcelable.Creator<MFActivity$User$$Parcelable> CREATOR = new Parcelable.Creator<MFActivity$User$$Parcelable>()
    {


        public MFActivity$User$$Parcelable createFromParcel(Parcel parcel)
        {
            return new MFActivity$User$$Parcelable(MFActivity$User$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public MFActivity$User$$Parcelable[] newArray(int size)
        {
            return new MFActivity$User$$Parcelable[size] ;
        }

    }
    ;

    public MFActivity$User$$Parcelable(MFActivity.User user)
    {
        this.user = user;
    }

    public int describeContents()
    {
        return  0 ;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(user, parcel, flags, new IdentityCollection());
    }

    public static void write(MFActivity.User user, Parcel parcel, int flags, IdentityCollection identities)
    {
        // For example, writing the same User twice in one pass emits key, id, email, and then just
        // the key again; reading that back gives two references to one object.
        int identity = identities .getKey(user);
        if (identity  != (-1)) {
            parcel .writeInt(identity );
        } else {
            identity  = identities .put(user);
            parcel .writeInt(identity );
            // The id goes first and then the email, and read must take them in that order.
            parcel .writeString(user .getId());
            parcel .writeString(user .getEmail());
        }
    }

    public MFActivity.User getParcel()
    {
        return user;
    }

    public static MFActivity.User read(Parcel parcel, IdentityCollection identities)
    {
        int identity = parcel .readInt();
        if (identities .containsKey(identity)) {
            if (identities .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((MFActivity.User) identities .get(identity));
        } else {
            // Reserving the key first means a nested read of it hits the loop check above instead
            // of recursing.
            int key = identities .reserve();
            MFActivity.User user = new MFActivity.User();
            identities .put(key, user);
            // User exposes public fields, so they are assigned directly here instead of through
            // InjectionUtil.
            user.id = parcel .readString()   ;
            user.email = parcel .readString()   ;
            identities .put(identity, user);
            return user;
        }
    }

}
