/*
 * Result wrapper whose data is a TaskDetailEntity, alongside msg and result.
 */
package com.cyvivia.entities;

public class TaskDetailResult {
   public TaskDetailEntity data;
    public String msg;
    public int result;

}
