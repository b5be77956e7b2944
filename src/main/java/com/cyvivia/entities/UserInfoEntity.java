/*
 * Serializable record of public fields with no behaviour; voice is the only collection field and
 * stays null until something assigns it.
 */
package com.cyvivia.entities;

import java.io.Serializable;
import java.util.List;

public class UserInfoEntity implements Serializable{


    public String Id;
    public String password;
    public String phone;
    public String nick;
    public String tuid;
    public int isreg;
    public int sex;
    public String birthday;
    public String avatar;
    public List<String> voice;
    public double money;
    public int ttype;
    public int islock;
    public int storesum;
    public int joinsum;
    public int pubsum;



}
