/*
 * Holds one contact's name, phone number and sort key, plus a status that the member adapter
 * reads.
 */
package com.garremex.checkin.view.contact;

public class Contact {
	public String memberName;
	public String phoneNumber;
	public String sortName;
	
	public Contact(String name,String num,String sortN){
		this.memberName = name;
		this.phoneNumber = num;
		this.sortName = sortN;
	}
	
	public Contact() {
	}
	
	public int status;
}
