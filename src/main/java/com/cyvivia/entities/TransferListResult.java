/*
 * Result wrapper carrying a TransferListEntity with msg and int result.
 */
package com.cyvivia.entities;

public class TransferListResult {

    public TransferListEntity data;
    public String msg;
    public int result;


}
