/*
 * Fixed set of constants naming the operations a document menu can offer, such as deleting,
 * copying, creating other document kinds, printing, downloading and transmitting.
 */
package com.evvetro.enums;

public enum MFMenuOperationType {

    /**
     * Cancella il documento
     */
    MFMenuOperationTypeDelete,

    MFMenuOperationTypeInvoice,

    MFMenuOperationTypeCreditnote,

    MFMenuOperationTypeReceipt,

    MFMenuOperationTypeDeliveryNote,

    MFMenuOperationTypeProforma,

    MFMenuOperationTypeEstimate,

    MFMenuOperationTypeMessage,

    /**
     * Stampa il PDF
     */
    MFMenuOperationTypePrintPDF,

    MFMenuOperationTypeDownload,

    MFMenuOperationTypeTransmit,

    MFMenuOperationTypeVewFile,

    /**
     * Crea una copia del documento
     */
    MFMenuOperationTypeCopy


}
