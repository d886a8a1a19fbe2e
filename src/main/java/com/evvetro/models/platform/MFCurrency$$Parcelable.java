/*
 * Writes an MFCurrency into a Parcel as an identity number followed by symbol and code, and reads
 * it back in the same order. One IdentityCollection is reused across a call tree, so a currency
 * used twice is stored and restored once.
 */
package com.evvetro.models.platform;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class MFCurrency$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFCurrency> {

  private com.evvetro.models.platform.MFCurrency currency$$0;

  public MFCurrency$$Parcelable(com.evvetro.models.platform.MFCurrency currency$$2) {
    currency$$0 = currency$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(currency$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.evvetro.models.platform.MFCurrency currency$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
    // A currency already written in this tree costs only its identity number, for example one used
    // as both currency and exchangeCurrency of a credit note.
    int identity$$0 = identityMap$$0.getKey(currency$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(currency$$1));
      // Symbol goes first, then code; read must take the two strings in the same order, since
      // nothing in the parcel labels them.
      parcel$$1.writeString(currency$$1.getSymbol());
      parcel$$1.writeString(currency$$1.getCode());
    }
  }

  @Override
  public com.evvetro.models.platform.MFCurrency getParcel() {
    return currency$$0;
  }

  public static com.evvetro.models.platform.MFCurrency read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (com.evvetro.models.platform.MFCurrency) identityMap$$1.get(identity$$1);
      }
    } else {
      // The empty currency is put in the map before its strings are read, then filed again under
      // the identity taken from the stream.
      int id$$0 = identityMap$$1.reserve();
      com.evvetro.models.platform.MFCurrency currency$$3 = new com.evvetro.models.platform.MFCurrency();
      identityMap$$1.put(id$$0, currency$$3);
      // setField writes the private field by name, so these strings must match MFCurrency's field
      // names.
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCurrency.class, currency$$3, "symbol", parcel$$2.readString());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCurrency.class, currency$$3, "code", parcel$$2.readString());
      identityMap$$1.put(identity$$1, currency$$3);
      return currency$$3;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final android.os.Parcelable.Creator<MFCurrency$$Parcelable> CREATOR = new Creator<MFCurrency$$Parcelable>() {

    @Override
    public MFCurrency$$Parcelable[] newArray(int size) {
      return new MFCurrency$$Parcelable[size];
    }

    @Override
    public MFCurrency$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Each top-level read starts with a fresh identity map.
      return new MFCurrency$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
    }
  };
}
