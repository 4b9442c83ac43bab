/*
 * Holds a contact's profile details in public fields that callers read and write directly, with no
 * checks. The constructor starts every text field as an empty string, every number at 0 and the
 * avatar as null, so text fields can be read without null checks unless code later assigns null.
 */
package x19.xlive.messenger;

import android.graphics.drawable.Drawable;

public class ContactInfo
{
	public String nickName;
	public String uin;
	public String firstName;
	public String lastName;
	public String email;
	public String homeCity;
	public String homeState;
	public String homePhone;
	public String homeFax;
	public String cellPhone;
	public String homeAddress;
	public String about;
	public String zipCode;
	public String birthCity;
	public String birthState;
	public String workCity;
	public String workState;
	public String workPhone;
	public String workFax;
	public String workAddress;
	public String workCompany;
	public String workZip;
	public String workDepartment;
	public String workPosition;
	
	/**
	 * These numbers use 0 as the unset value; no range is checked, so a birth month or day of 0
	 * means not given.
	 */
	public int age;
	public int gender;
	public String homePage;
	
	public int birthYear;
	public int birthMonth;
	public int birthDay;
	
	/**
	 * Starts as null; clear sets it back to null.
	 */
	public Drawable avatar;
		
	
	public ContactInfo()
	{
		// Set in the same order as the fields are declared; a field added above must also be set
		// here and in clear, or it starts as null.
		nickName = "";
		uin = "";
		firstName = "";
		lastName = "";
		email = "";
		homeCity = "";
		homeState = "";
		homePhone = "";
		homeFax = "";
		cellPhone = "";
		homeAddress = "";
		about = "";
		zipCode = "";
		birthCity = "";
		birthState = "";
		workCity = "";
		workState = "";
		workPhone = "";
		workFax = "";
		workAddress = "";
		workCompany = "";
		workZip = "";
		workDepartment = "";
		workPosition = "";
		avatar = null;
	
		age = 0;
		gender = 0;
		homePage = "";
		
		birthYear = 0;
		birthMonth = 0;
		birthDay = 0;
	}
	
	/**
	 * Resets fields to the constructor's defaults, except uin, workDepartment and workPosition,
	 * which keep their current values.
	 */
	public void clear()
	{
		nickName = "";
		firstName = "";
		lastName = "";
		email = "";
		homeCity = "";
		homeState = "";
		homePhone = "";
		homeFax = "";
		homeAddress = "";
		cellPhone = "";
		about = "";
		zipCode = "";
		birthCity = "";
		birthState = "";
		workCity = "";
		workState = "";
		workPhone = "";
		workFax = "";
		workAddress = "";
		workCompany = "";
		workZip = "";
		avatar = null;
		
		age = 0;
		gender = 0;
		homePage = "";
		
		birthYear = 0;
		birthMonth = 0;
		birthDay = 0;
	}
}
