/*
 * Serializable holder of three private string fields, all null on construction.
 */
package com.jalvaren.sdk.model.video;

import java.io.Serializable;

public class ExtensionsInfo implements Serializable 
{
	private static final long serialVersionUID = 9155482978390646161L;
	
	private String mSlotIndex;
	private String mTransactionId;
	private String mRedirectedTo;
}
