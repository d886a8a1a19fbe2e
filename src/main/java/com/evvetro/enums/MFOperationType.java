/*
 * Three constants for the mode of a screen: new, view or edit.
 */
package com.evvetro.enums;

public enum MFOperationType {

    MFOperationTypeNew,
    MFOperationTypeView,
    MFOperationTypeEdit

}
