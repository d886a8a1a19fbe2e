/*
 * Flattens an MFReceivedCreditnote into an Android Parcel and rebuilds it, so the note can be
 * passed between components. The static write and read pair walk the note's fields in one fixed
 * order. Each nested object (contacts, totals, fiscal parameters, currencies, products) is handed
 * to its own wrapper's write or read. One IdentityCollection is threaded through every call, and
 * it maps each object to an integer key, so an object met again is stored as that key alone and
 * comes back as the same instance. writeToParcel and the CREATOR each start a fresh collection for
 * one top-level note.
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
 * Holds one credit note; getParcel returns the very reference given to the constructor or produced
 * by CREATOR.
 */
public class MFReceivedCreditnote$$Parcelable implements Parcelable, ParcelWrapper<MFReceivedCreditnote>
{
  private MFReceivedCreditnote creditnote;

  public MFReceivedCreditnote$$Parcelable(MFReceivedCreditnote creditnote)
  {
    this.creditnote = creditnote;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(creditnote, parcel, flags, new IdentityCollection());
  }

  public static void write(MFReceivedCreditnote object, Parcel parcel, int flags, IdentityCollection identity)
  {
    // getKey yields -1 only for an object not yet written in this pass. Otherwise the note was
    // already written earlier in the same stream, so only its key goes out and the reader maps it
    // back to the existing instance.
    int identityKey = identity.getKey(object);
    if (identityKey != -1)
    {
      parcel.writeInt(identityKey);
    }
    else
    {
      // The new key is written ahead of the fields because read takes the first int as the key
      // before anything else.
      parcel.writeInt(identity.put(object));
      {
        MFDocumentContact$$Parcelable.write(object.getSeller(), parcel, flags, identity);
      }
      // Parcel values carry no names, so this sequence from seller through items must match the
      // setField sequence in read exactly. Inserting or swapping a field here without doing the
      // same there shifts every later value.
      parcel.writeString(object.getCode());
      parcel.writeString(object.getNotes());
      parcel.writeString(object.getCodeDocument());
      {
        MFTotals$$Parcelable.write(object.getTotals(), parcel, flags, identity);
      }
      parcel.writeLong(object.getExportTemplateID());
      {
        MFDocumentContact$$Parcelable.write(object.getBuyer(), parcel, flags, identity);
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
      // Writes -1 for a null list and the size otherwise, so null and empty stay distinct: no list
      // gives -1, an empty list gives 0, and three products give 3 followed by three product
      // records.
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
  public MFReceivedCreditnote getParcel()
  {
    return creditnote;
  }

  public static final Parcelable.Creator<MFReceivedCreditnote$$Parcelable> CREATOR = new Parcelable.Creator<MFReceivedCreditnote$$Parcelable>()
  {
    @Override
    public MFReceivedCreditnote$$Parcelable createFromParcel(Parcel parcel)
    {
      return new MFReceivedCreditnote$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public MFReceivedCreditnote$$Parcelable[] newArray(int size)
    {
      return new MFReceivedCreditnote$$Parcelable[size];
    }
  };

  public static MFReceivedCreditnote read(Parcel parcel, IdentityCollection identity)
  {
    MFReceivedCreditnote object;
    int key = parcel.readInt();
    // A key already in the collection means this note was met before in the same stream.
    if (identity.containsKey(key))
    {
      // A reserved key whose instance is not yet in place means the stream refers back to a note
      // that is still being built, so reading stops with an exception.
      if (identity.isReserved(key))
      {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (MFReceivedCreditnote)identity.get(key);
    }
    else
    {
      // The instance is created and put in the collection before any field is read, so a nested
      // record that refers back to this note gets this same object.
      int key2 = identity.reserve();
      object = new MFReceivedCreditnote();
      identity.put(key2, object);
      // setField assigns the private field by name through reflection, so each string must equal a
      // field name in MFReceivedCreditnote; renaming a field there breaks this line at run time.
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "seller", MFDocumentContact$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "code", parcel.readString());
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "notes", parcel.readString());
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "codeDocument", parcel.readString());
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "totals", MFTotals$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "exportTemplateID", parcel.readLong());
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "buyer", MFDocumentContact$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "exchangeRate", parcel.readDouble());
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "fiscalParameters", MFFiscalParameters$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "exchangeCurrency", MFCurrency$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "currency", MFCurrency$$Parcelable.read(parcel, identity));
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "id", parcel.readInt());
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "issueDate", (Date)parcel.readSerializable());
      Object object2;
      // Mirrors the list encoding in write: any negative count restores a null list, and a count
      // of 2 reads exactly two product records into a new list sized 2.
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
      InjectionUtil.setField(MFReceivedCreditnote.class, object, "items", object2);
      // Also registers the finished note under the key read from the stream, so later references
      // to that key return it.
      identity.put(key, object);
    }
    return object;
  }
}
