/*
 * Lets an MFReceipt travel through an Android Parcel using the Parceler library. writeToParcel
 * calls the static write, which flattens the receipt one field at a time and hands each nested
 * object to its own Parcelable helper. createFromParcel calls the static read, which rebuilds the
 * receipt in the same sequence and sets its private fields by name. One IdentityCollection is
 * shared across a whole write or read, so an instance reached twice is written once and comes back
 * as the same object.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFReceipt$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFReceipt>
{

  /**
   * The receipt being wrapped; getParcel hands back this same reference.
   */
  private com.evvetro.models.platform.MFReceipt parcelReceipt;
  /**
   * Each createFromParcel starts a fresh IdentityCollection, so identity keys from one parcel
   * never resolve against objects from another.
   */
  public static final Parcelable.Creator<MFReceipt$$Parcelable> CREATOR = new Parcelable.Creator<MFReceipt$$Parcelable>() {

    public MFReceipt$$Parcelable createFromParcel(Parcel parcel) {
      return new MFReceipt$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public MFReceipt$$Parcelable[] newArray(int size) {
      return new MFReceipt$$Parcelable[size] ;
    }

  };

  public MFReceipt$$Parcelable(com.evvetro.models.platform.MFReceipt receipt) {
    parcelReceipt = receipt;
  }

  public int describeContents() {
    return 0;
  }

  /**
   * A new IdentityCollection per top-level write keeps keys numbered from scratch for this parcel,
   * while flags are passed down unchanged to every nested writer.
   */
  public void writeToParcel(Parcel parcel, int flags) {
    write(parcelReceipt, parcel, flags, new IdentityCollection());
  }

  // The field order written here must match the order read back in read()
  public static void write(com.evvetro.models.platform.MFReceipt receipt, Parcel parcel, int flags, IdentityCollection identityMap) {
    // A result of -1 means this receipt has not been written yet in this parcel. Any other value
    // is its existing key, and only that int is written.
    int identity = identityMap.getKey(receipt);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The key assigned by put is written first, because read's first readInt expects it before
      // any field data.
      parcel.writeInt(identityMap.put(receipt));
      // Each nested helper writes its own identity int first, so shared contacts or currencies are
      // stored once.
      MFDocumentContact$$Parcelable.write(receipt.getSeller(), parcel, flags, identityMap);
      parcel.writeSerializable(receipt.getAccountingDate());
      parcel.writeString(receipt.getCode());
      parcel.writeString(receipt.getNotes());
      MFTotals$$Parcelable.write(receipt.getTotals(), parcel, flags, identityMap);
      parcel.writeInt(receipt.getExportTemplateID());
      MFDocumentContact$$Parcelable.write(receipt.getBuyer(), parcel, flags, identityMap);
      parcel.writeInt(receipt.getFiscalAccountRegimeID());
      MFPaymentsData$$Parcelable.write(receipt.getPaymentsData(), parcel, flags, identityMap);
      MFFile$$Parcelable.write(receipt.getPdf(), parcel, flags, identityMap);
      parcel.writeDouble(receipt.getExchangeRate());
      parcel.writeString(receipt.getDocumentNotes());
      MFCurrency$$Parcelable.write(receipt.getExchangeCurrency(), parcel, flags, identityMap);
      MFCurrency$$Parcelable.write(receipt.getCurrency(), parcel, flags, identityMap);
      parcel.writeInt(receipt.getId());
      parcel.writeSerializable(receipt.getIssueDate());
      // The list length is written before the items. A null list is marked with -1 so that read
      // can tell it apart from an empty list, which writes 0. With three products the parcel gets
      // 3 followed by three product records.
      if (receipt.getItems() == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(receipt.getItems().size());
        for (com.evvetro.models.platform.MFProduct product : receipt.getItems()) {
          MFProduct$$Parcelable.write(product, parcel, flags, identityMap);
        }
      }
    }
  }

  public com.evvetro.models.platform.MFReceipt getParcel() {
    return parcelReceipt;
  }

  /**
   * The leading int is either a key already seen, which returns the earlier instance, or a new
   * key, after which the full field data follows.
   */
  public static com.evvetro.models.platform.MFReceipt read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved key belongs to an instance still being built. Reaching it again would need that
      // unfinished object, so reading stops with an exception.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.evvetro.models.platform.MFReceipt) identityMap.get(identity);
    }
    // The empty receipt is registered before any nested field is read. A nested object that points
    // back to this receipt then resolves to this same instance instead of reading it again.
    int key = identityMap.reserve();
    com.evvetro.models.platform.MFReceipt receipt = new com.evvetro.models.platform.MFReceipt();
    identityMap.put(key, receipt);
    // InjectionUtil sets private fields by name through reflection, bypassing the setters. Each
    // name string must match a declared field of MFReceipt.
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "seller", MFDocumentContact$$Parcelable.read(parcel, identityMap));
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "accountingDate", (java.util.Date) parcel.readSerializable());
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "code", parcel.readString());
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "notes", parcel.readString());
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "totals", MFTotals$$Parcelable.read(parcel, identityMap));
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "exportTemplateID", parcel.readInt());
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "buyer", MFDocumentContact$$Parcelable.read(parcel, identityMap));
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "fiscalAccountRegimeID", parcel.readInt());
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "paymentsData", MFPaymentsData$$Parcelable.read(parcel, identityMap));
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "pdf", MFFile$$Parcelable.read(parcel, identityMap));
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "exchangeRate", parcel.readDouble());
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "documentNotes", parcel.readString());
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "exchangeCurrency", MFCurrency$$Parcelable.read(parcel, identityMap));
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "currency", MFCurrency$$Parcelable.read(parcel, identityMap));
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "id", parcel.readInt());
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "issueDate", (java.util.Date) parcel.readSerializable());
    // A count of -1 restores a null list, and 0 restores an empty ArrayList, mirroring write.
    int count = parcel.readInt();
    java.util.ArrayList<com.evvetro.models.platform.MFProduct> list;
    if (count < 0) {
      list = null;
    } else {
      list = new java.util.ArrayList<com.evvetro.models.platform.MFProduct>(count);
      for (int i = 0; i < count; i++) {
        list.add(MFProduct$$Parcelable.read(parcel, identityMap));
      }
    }
    InjectionUtil.setField(com.evvetro.models.platform.MFReceipt.class, receipt, "items", list);
    // The finished receipt is also stored under the key read from the parcel, so later references
    // with that key return it.
    identityMap.put(identity, receipt);
    return receipt;
  }

}
