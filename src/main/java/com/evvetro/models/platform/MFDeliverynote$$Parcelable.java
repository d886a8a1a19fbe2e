/*
 * Carries an MFDeliverynote across an Android Parcel by writing and reading its fields in one
 * fixed order. write puts an identity key first, then either stops because the instance was
 * already written or writes every field, handing contacts, totals, file, currencies and products
 * to their own wrappers along with the same IdentityCollection. read mirrors this: it reads the
 * key and either returns the instance already built for it or creates an empty note, registers it,
 * and fills each private field by name through InjectionUtil. The parcel holds no field names, so
 * the read order must match the write order exactly.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFDeliverynote$$Parcelable implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFDeliverynote> {

	/**
	 * The note handed in at construction or rebuilt by CREATOR; getParcel returns this same
	 * object.
	 */
	private com.evvetro.models.platform.MFDeliverynote wrappedDeliverynote;

	public MFDeliverynote$$Parcelable(com.evvetro.models.platform.MFDeliverynote deliverynote) {
		wrappedDeliverynote = deliverynote;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Each top-level write starts a fresh IdentityCollection, so repeated references are only
		// recognised within this one parcel.
		write(wrappedDeliverynote, parcel, flags, new IdentityCollection());
	}

	public static void write(com.evvetro.models.platform.MFDeliverynote deliverynote, Parcel parcel, int flags, IdentityCollection identityMap) {
		// getKey gives -1 for an instance not yet written in this parcel, otherwise the key it was
		// given earlier.
		int identity = identityMap.getKey(deliverynote);
		if (identity != -1) {
			// Already written: only the reference key is stored
			parcel.writeInt(identity);
		} else {
			// The key is assigned and written before any field, so a nested object that refers
			// back to this note is written as that key alone.
			parcel.writeInt(identityMap.put(deliverynote));
			// Passing the same identityMap to nested writers keeps one key numbering across the
			// whole object graph of this parcel.
			MFDocumentContact$$Parcelable.write(deliverynote.getSeller(), parcel, flags, identityMap);
			// Dates go through Java serialization, so read casts readSerializable back to Date at
			// the matching position.
			parcel.writeSerializable(deliverynote.getAccountingDate());
			parcel.writeString(deliverynote.getCode());
			parcel.writeString(deliverynote.getNotes());
			parcel.writeString(deliverynote.getDeliveryMethod());
			parcel.writeInt(deliverynote.getNumberOfParcels());
			MFTotals$$Parcelable.write(deliverynote.getTotals(), parcel, flags, identityMap);
			parcel.writeInt(deliverynote.getExportTemplateID());
			MFDocumentContact$$Parcelable.write(deliverynote.getBuyer(), parcel, flags, identityMap);
			parcel.writeString(deliverynote.getMotiveOfTransport());
			parcel.writeString(deliverynote.getGoodsExteriorAppearance());
			parcel.writeInt(deliverynote.getFiscalAccountRegimeID());
			parcel.writeString(deliverynote.getCarrier());
			MFFile$$Parcelable.write(deliverynote.getPdf(), parcel, flags, identityMap);
			parcel.writeDouble(deliverynote.getExchangeRate());
			parcel.writeString(deliverynote.getDocumentNotes());
			MFCurrency$$Parcelable.write(deliverynote.getExchangeCurrency(), parcel, flags, identityMap);
			parcel.writeString(deliverynote.getExternalDDTReference());
			MFCurrency$$Parcelable.write(deliverynote.getCurrency(), parcel, flags, identityMap);
			parcel.writeInt(deliverynote.getId());
			parcel.writeSerializable(deliverynote.getIssueDate());
			// -1 marks a null list, which read tells apart from an empty one; for three products
			// this writes 3 and then three product records.
			if (deliverynote.getItems() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(deliverynote.getItems().size());
				for (com.evvetro.models.platform.MFProduct product : deliverynote.getItems()) {
					MFProduct$$Parcelable.write(product, parcel, flags, identityMap);
				}
			}
		}
	}

	@Override
	public com.evvetro.models.platform.MFDeliverynote getParcel() {
		return wrappedDeliverynote;
	}

	/**
	 * Android calls createFromParcel with a parcel produced by writeToParcel; the new
	 * IdentityCollection matches the one write started with.
	 */
	public static final Parcelable.Creator<MFDeliverynote$$Parcelable> CREATOR = new Creator<MFDeliverynote$$Parcelable>() {
		@Override
		public MFDeliverynote$$Parcelable createFromParcel(Parcel parcel) {
			return new MFDeliverynote$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public MFDeliverynote$$Parcelable[] newArray(int size) {
			return new MFDeliverynote$$Parcelable[size];
		}
	};

	@SuppressWarnings("unchecked")
	public static com.evvetro.models.platform.MFDeliverynote read(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			// A key that is only reserved has no finished object behind it, so reading stops with
			// an exception instead of returning an incomplete instance.
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.evvetro.models.platform.MFDeliverynote) identityMap.get(identity);
		} else {
			// Reserve a slot first so nested references to this instance resolve to it
			int reservation = identityMap.reserve();
			// Requires MFDeliverynote's no-argument constructor; fields are filled afterwards.
			com.evvetro.models.platform.MFDeliverynote deliverynote = new com.evvetro.models.platform.MFDeliverynote();
			// Registering the empty note before reading its fields lets nested readers that meet
			// this note's key get this same object.
			identityMap.put(reservation, deliverynote);
			// setField writes the private field named by the string, so renaming a field in
			// MFDeliverynote breaks reading at run time, not at compile time.
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "seller", MFDocumentContact$$Parcelable.read(parcel, identityMap));
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "accountingDate", (Date) parcel.readSerializable());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "code", parcel.readString());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "notes", parcel.readString());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "deliveryMethod", parcel.readString());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "numberOfParcels", parcel.readInt());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "totals", MFTotals$$Parcelable.read(parcel, identityMap));
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "exportTemplateID", parcel.readInt());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "buyer", MFDocumentContact$$Parcelable.read(parcel, identityMap));
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "motiveOfTransport", parcel.readString());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "goodsExteriorAppearance", parcel.readString());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "fiscalAccountRegimeID", parcel.readInt());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "carrier", parcel.readString());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "pdf", MFFile$$Parcelable.read(parcel, identityMap));
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "exchangeRate", parcel.readDouble());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "documentNotes", parcel.readString());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "exchangeCurrency", MFCurrency$$Parcelable.read(parcel, identityMap));
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "externalDDTReference", parcel.readString());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "currency", MFCurrency$$Parcelable.read(parcel, identityMap));
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "id", parcel.readInt());
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "issueDate", (Date) parcel.readSerializable());
			// Any negative count gives a null list; 0 gives an empty list and 3 reads three
			// product records in order.
			int itemCount = parcel.readInt();
			java.util.ArrayList list;
			if (itemCount < 0) {
				list = null;
			} else {
				list = new java.util.ArrayList(itemCount);
				for (int i = 0; i < itemCount; i++)
					list.add(MFProduct$$Parcelable.read(parcel, identityMap));
			}
			InjectionUtil.setField(com.evvetro.models.platform.MFDeliverynote.class, deliverynote, "items", list);
			// Also stores the note under the key read from the parcel, so later references to that
			// key return it.
			identityMap.put(identity, deliverynote);
			return deliverynote;
		}
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no special objects such as file descriptors.
		return 0;
	}

}
