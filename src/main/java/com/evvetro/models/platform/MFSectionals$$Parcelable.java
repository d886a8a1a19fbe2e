/*
 * Writes an MFSectionals and its list of MFSectional entries into an Android Parcel and rebuilds
 * them, so the collection and its year can pass through the Parcelable interface. The static write
 * and read methods thread one IdentityCollection through the outer object and through every entry
 * by calling MFSectional$$Parcelable.write and read. An entry that appears more than once
 * therefore comes back as a single shared instance. The parcel holds the identity key, then the
 * list as a count followed by each entry, then the year. read consumes these in the same order, so
 * any change must be made to both methods together.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFSectionals$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFSectionals>
{

  /**
   * The wrapped object, fixed at construction and returned by getParcel.
   */
  private com.evvetro.models.platform.MFSectionals sectionals$$0;
  /**
   * Entry point Android uses to rebuild the wrapper; each rebuild starts its own
   * IdentityCollection, so back-references never cross separate parcels.
   */
  public static final Creator<MFSectionals$$Parcelable> CREATOR = new Creator<MFSectionals$$Parcelable>() {


    public MFSectionals$$Parcelable createFromParcel(Parcel parcel$$12) {
      return new MFSectionals$$Parcelable(MFSectionals$$Parcelable.read(parcel$$12, new IdentityCollection()));
    }


    public MFSectionals$$Parcelable[] newArray(int size) {
      return new MFSectionals$$Parcelable[size];
    }

  }
  ;

  public MFSectionals$$Parcelable(com.evvetro.models.platform.MFSectionals sectionals$$2) {
    sectionals$$0 = sectionals$$2;
  }


  public void writeToParcel(Parcel parcel$$13, int flags) {
    write(sectionals$$0, parcel$$13, flags, new IdentityCollection());
  }


  public static void write(com.evvetro.models.platform.MFSectionals sectionals$$3, Parcel parcel$$14, int flags, IdentityCollection identity$$3) {
    // -1 means this instance has not been written in the current pass; otherwise only its key is
    // written and read returns the earlier object.
    int identity$$4 = identity$$3 .getKey(sectionals$$3);
    if (identity$$4 != (- 1)) {
      parcel$$14 .writeInt(identity$$4);
    } else {
      parcel$$14 .writeInt(identity$$3 .put(sectionals$$3));
      // A null list is encoded as count -1, distinct from an empty list, which writes count 0 and
      // no entries.
      if (org.parceler.InjectionUtil.getField(new InjectionUtil.GenericType<List<com.evvetro.models.platform.MFSectional>>(), com.evvetro.models.platform.MFSectionals.class, sectionals$$3, "sectionals") == null) {
        parcel$$14 .writeInt((- 1));
      } else {
        parcel$$14 .writeInt(org.parceler.InjectionUtil.getField(new InjectionUtil.GenericType<List<com.evvetro.models.platform.MFSectional>>(), com.evvetro.models.platform.MFSectionals.class, sectionals$$3, "sectionals").size());
        // Each entry goes through the shared identity collection, so for a list [a, b, a] entry a
        // is written in full once and its third occurrence is written as just its key.
        for (com.evvetro.models.platform.MFSectional sectional$$2 : ((List<com.evvetro.models.platform.MFSectional> ) org.parceler.InjectionUtil.getField(new InjectionUtil.GenericType<List<com.evvetro.models.platform.MFSectional>>(), com.evvetro.models.platform.MFSectionals.class, sectionals$$3, "sectionals"))) {
          com.evvetro.models.platform.MFSectional$$Parcelable.write(sectional$$2, parcel$$14, flags, identity$$3);
        }
      }
      // The year follows the list, so read must finish consuming every entry before it reads this
      // long.
      parcel$$14 .writeLong(((long) org.parceler.InjectionUtil.getField(long.class, com.evvetro.models.platform.MFSectionals.class, sectionals$$3, "year")));
    }
  }


  public int describeContents() {
    return 0;
  }


  public com.evvetro.models.platform.MFSectionals getParcel() {
    return sectionals$$0;
  }


  public static com.evvetro.models.platform.MFSectionals read(Parcel parcel$$15, IdentityCollection identity$$4) {
    // The leading int is the identity key; a key seen earlier in this pass returns the object
    // already built.
    int identity$$5 = parcel$$15 .readInt();
    if (identity$$4 .containsKey(identity$$5)) {
      if (identity$$4 .isReserved(identity$$5)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.evvetro.models.platform.MFSectionals) identity$$4 .get(identity$$5));
    }
    // The empty outer object is registered under a reserved slot before its entries are read; this
    // relies on its no-argument constructor.
    int sectionals$$$$1 = identity$$4 .reserve();
    com.evvetro.models.platform.MFSectionals sectionals$$1 = new com.evvetro.models.platform.MFSectionals();
    identity$$4 .put(sectionals$$$$1, sectionals$$1);
    int int$$1 = parcel$$15 .readInt();
    java.util.List<com.evvetro.models.platform.MFSectional> list$$4;
    // Count -1 restores a null list, and a count of 0 gives an empty ArrayList, matching write.
    if (int$$1 < 0) {
      list$$4 = null;
    } else {
      // Sized to the stored count; each entry read shares the identity collection, so a repeated
      // key returns the instance built earlier in this list.
      list$$4 = new java.util.ArrayList<com.evvetro.models.platform.MFSectional>(int$$1);
      for (int i$$1 = 0; i$$1 < int$$1; i$$1 ++) {
        list$$4 .add(com.evvetro.models.platform.MFSectional$$Parcelable.read(parcel$$15, identity$$4));
      }
    }
    org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFSectionals.class, sectionals$$1, "sectionals", list$$4);
    org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFSectionals.class, sectionals$$1, "year", parcel$$15 .readLong());
    // Registers the finished object under the key read from the parcel, for later back-references.
    identity$$4 .put(identity$$5, sectionals$$1);
    return sectionals$$1;
  }


}
