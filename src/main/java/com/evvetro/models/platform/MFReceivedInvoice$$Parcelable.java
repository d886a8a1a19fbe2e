/*
 * Flattens an MFReceivedInvoice into an Android Parcel and rebuilds it on the receiving side. The
 * static write emits a key integer followed by the invoice's fields in a fixed order, and the
 * static read consumes them in that same order. Nested contacts, totals, payment data, fiscal
 * parameters, currencies and products go through their own wrappers. A shared IdentityCollection
 * gives each written object a key, so a repeated reference travels as the key alone and is
 * restored as one instance. Each writeToParcel or CREATOR call starts with a new, empty
 * collection.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a single invoice; getParcel hands back the stored reference unchanged.
 */
public class MFReceivedInvoice$$Parcelable implements Parcelable, ParcelWrapper<MFReceivedInvoice>
{
  private MFReceivedInvoice invoice;

  public MFReceivedInvoice$$Parcelable(MFReceivedInvoice invoice)
  {
    this.invoice = invoice;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(invoice, parcel, flags, new IdentityCollection());
  }

  public static void write(MFReceivedInvoice object, Parcel parcel, int flags, IdentityCollection identity)
  {
    // -1 means the invoice has not been written yet in this pass; any other value is its earlier
    // key, and only that key is written.
    int identityKey = identity.getKey(object);
    if (identityKey != -1)
    {
      parcel.writeInt(identityKey);
    }
    else
    {
      // put assigns the next key and returns it; writing it first lets read register the invoice
      // before its fields arrive.
      parcel.writeInt(identity.put(object));
      {
        MFDocumentContact$$Parcelable.write(object.getSeller(), parcel, flags, identity);
      }
      // Order matters: seller, code, notes, codeDocument, totals, buyer, paymentsData,
      // exchangeRate, fiscalParameters, exchangeCurrency, currency, id, issueDate, items. read
      // must consume exactly this sequence or every later value is misread.
      parcel.writeString(object.getCode());
      parcel.writeString(object.getNotes());
      parcel.writeString(object.getCodeDocument());
      {
        MFTotals$$Parcelable.write(object.getTotals(), parcel, flags, identity);
      }
      {
        MFDocumentContact$$Parcelable.write(object.getBuyer(), parcel, flags, identity);
      }
      {
        MFPaymentsData$$Parcelable.write(object.getPaymentsData(), parcel, flags, identity);
      }
      parcel.writeDouble(object.getExchangeRate());
      {
        MFFiscalParameters$$Parcelable.write(object.getFiscalParameters(), parcel, flags, identity);
      }
      {
        MFCurrency$$Parcelable.write(object.getExchangeCurrency(), parcel, flags, identity);
      }
      {
        MFCurrency$$Parcelable.write(object.getCurrency(), parcel, flags, identity);
      }
      parcel.writeInt(object.getId());
      parcel.writeSerializable(object.getIssueDate());
      // Encodes a null item list as -1 and a present one as its size followed by that many product
      // records; an empty list writes just 0.
      if (object.getItems() == null)
      {
        parcel.writeInt(-1);
      }
      else
      {
        parcel.writeInt(object.getItems().size());
        for (MFProduct mFProduct : object.getItems())
        {
          MFProduct$$Parcelable.write(mFProduct, parcel, flags, identity);
        }
      }
    }
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public MFReceivedInvoice getParcel()
  {
    return invoice;
  }

  public static final Parcelable.Creator<MFReceivedInvoice$$Parcelable> CREATOR = new Parcelable.Creator<MFReceivedInvoice$$Parcelable>()
  {
    @Override
    public MFReceivedInvoice$$Parcelable createFromParcel(Parcel parcel)
    {
      return new MFReceivedInvoice$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public MFReceivedInvoice$$Parcelable[] newArray(int size)
    {
      return new MFReceivedInvoice$$Parcelable[size];
    }
  };

  public static MFReceivedInvoice read(Parcel parcel, IdentityCollection identity)
  {
    MFReceivedInvoice object;
    int key = parcel.readInt();
    // A known key means the stream points back at an invoice already met while reading.
    if (identity.containsKey(key))
    {
      // A reserved entry stands for an invoice whose construction has not finished, so the
      // reference cannot be resolved and reading aborts.
      if (identity.isReserved(key))
      {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (MFReceivedInvoice)identity.get(key);
    }
    else
    {
      // Reserving and storing the empty invoice before reading fields lets nested records that
      // point back at it receive this object.
      int key2 = identity.reserve();
      object = new MFReceivedInvoice();
      identity.put(key2, object);
      // Each value is assigned by reflection to the private field of that name, so these strings
      // must stay in step with MFReceivedInvoice's field names.
      InjectionUtil.setField(MFReceivedInvoice.class, object, "seller", MFDocumentContact$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedInvoice.class, object, "code", parcel.readString());
      InjectionUtil.setField(MFReceivedInvoice.class, object, "notes", parcel.readString());
      InjectionUtil.setField(MFReceivedInvoice.class, object, "codeDocument", parcel.readString());
      InjectionUtil.setField(MFReceivedInvoice.class, object, "totals", MFTotals$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedInvoice.class, object, "buyer", MFDocumentContact$$Parcelable.read(parcel, identity));
      // Payment data sits between buyer and exchangeRate, matching the position it is written in.
      InjectionUtil.setField(MFReceivedInvoice.class, object, "paymentsData", MFPaymentsData$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedInvoice.class, object, "exchangeRate", parcel.readDouble());
      InjectionUtil.setField(MFReceivedInvoice.class, object, "fiscalParameters", MFFiscalParameters$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedInvoice.class, object, "exchangeCurrency", MFCurrency$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedInvoice.class, object, "currency", MFCurrency$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedInvoice.class, object, "id", parcel.readInt());
      InjectionUtil.setField(MFReceivedInvoice.class, object, "issueDate", (Date)parcel.readSerializable());
      Object object2;
      // A negative count restores a null list; for example, 4 reads four product records into a
      // list created with capacity 4.
      int number = parcel.readInt();
      if (number < 0)
      {
        object2 = null;
      }
      else
      {
        object2 = new ArrayList(number);
        for (int i = 0; i < number; i++)
        {
          ((List)object2).add(MFProduct$$Parcelable.read(parcel, identity));
        }
      }
      InjectionUtil.setField(MFReceivedInvoice.class, object, "items", object2);
      // The invoice is also stored under the key from the stream, so a later record that carries
      // that key gets this instance back.
      identity.put(key, object);
    }
    return object;
  }
}
