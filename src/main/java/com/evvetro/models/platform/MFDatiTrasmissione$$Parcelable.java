/*
 * Stores the five strings of an MFDatiTrasmissione in a Parcel and rebuilds them, using the same
 * identity-number scheme as the other wrappers. A first visit writes a new identity plus the
 * fields; later visits in the same IdentityCollection write only the identity. write and read
 * share one fixed string order, which differs from the field declaration order in the model.
 */
package com.evvetro.models.platform;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * getParcel returns the wrapped model, and CREATOR rebuilds the wrapper from a parcel using a
 * fresh identity map.
 */
public class MFDatiTrasmissione$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFDatiTrasmissione> {

  private com.evvetro.models.platform.MFDatiTrasmissione trasmissione$$0;

  public MFDatiTrasmissione$$Parcelable(com.evvetro.models.platform.MFDatiTrasmissione trasmissione$$2) {
    trasmissione$$0 = trasmissione$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(trasmissione$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.evvetro.models.platform.MFDatiTrasmissione trasmissione$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(trasmissione$$1);
    // A value other than -1 means this object was already written under that identity, so only the
    // number is stored.
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(trasmissione$$1));
      // read consumes these strings in exactly this order. If two lines were swapped on one side
      // only, each string would land in the wrong field with no error, since all five are strings.
      parcel$$1.writeString(trasmissione$$1.getProgressivoInvio());
      parcel$$1.writeString(trasmissione$$1.getPecDestinatario());
      parcel$$1.writeString(trasmissione$$1.getIdTrasmittente());
      parcel$$1.writeString(trasmissione$$1.getFormatoTrasmissione());
      parcel$$1.writeString(trasmissione$$1.getCodiceDestinatario());
    }
  }

  @Override
  public com.evvetro.models.platform.MFDatiTrasmissione getParcel() {
    return trasmissione$$0;
  }

  public static com.evvetro.models.platform.MFDatiTrasmissione read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      // A slot that is still reserved holds no usable instance, so reading stops with an exception
      // instead of returning nothing.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (com.evvetro.models.platform.MFDatiTrasmissione) identityMap$$1.get(identity$$1);
      }
    } else {
      int id$$0 = identityMap$$1.reserve();
      com.evvetro.models.platform.MFDatiTrasmissione trasmissione$$3 = new com.evvetro.models.platform.MFDatiTrasmissione();
      // The empty object is registered before its fields are read, so its slot does not stay
      // merely reserved once reading of this object has begun.
      identityMap$$1.put(id$$0, trasmissione$$3);
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFDatiTrasmissione.class, trasmissione$$3, "progressivoInvio", parcel$$2.readString());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFDatiTrasmissione.class, trasmissione$$3, "pecDestinatario", parcel$$2.readString());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFDatiTrasmissione.class, trasmissione$$3, "idTrasmittente", parcel$$2.readString());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFDatiTrasmissione.class, trasmissione$$3, "formatoTrasmissione", parcel$$2.readString());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFDatiTrasmissione.class, trasmissione$$3, "codiceDestinatario", parcel$$2.readString());
      identityMap$$1.put(identity$$1, trasmissione$$3);
      return trasmissione$$3;
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are carried in the parcel.
    return 0;
  }

  public static final android.os.Parcelable.Creator<MFDatiTrasmissione$$Parcelable> CREATOR = new Creator<MFDatiTrasmissione$$Parcelable>() {

    @Override
    public MFDatiTrasmissione$$Parcelable[] newArray(int size) {
      return new MFDatiTrasmissione$$Parcelable[size];
    }

    @Override
    public MFDatiTrasmissione$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new MFDatiTrasmissione$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
    }
  };
}
