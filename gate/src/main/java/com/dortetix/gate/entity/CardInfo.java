package com.dortetix.gate.entity;


import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card record parsed from JSON and stored with LitePal; save keeps only one row per card number.
 */
public class CardInfo extends BasePalInfo {
	private String valid_start;
	private String valid_end;
	private String firstName;
	private String lastName;
	private String sex;
	private String birthday;
	private String comID;
	private String buildingNumber;
	private String roomNumber;
	private String sponsor;
	private String auth_mobile;
	private String auth_bgno;
	private String a_cardnumber ;
	private String cardStatus;
	private String last_modified;
	
	private String citizenID;//身份证

	private  String contact;
	private  String work;
	private  String photo_path;
	private  String country;
	private  String address;
	private  String birth_place;
	private  String card_type;
	
	public CardInfo() {
		super();
	}

	

	/**
	 * A null object leaves every field null; keys that are absent or null also leave their field
	 * null.
	 */
	public CardInfo(JSONObject jobj) {
		if(null != jobj ){
			try {
				setComID(get(jobj, "commid"));
				setBuildingNumber(get(jobj, "bgno"));
				setRoomNumber(get(jobj, "room"));
				setCardNumber(get(jobj, "card_num"));
				setFirstName(get(jobj, "firstname"));
				// The JSON key "secondname" fills lastName.
				setLastName(get(jobj, "secondname"));
				setLast_modified(get(jobj, "last_modified"));
				setCardStatus(get(jobj, "card_status"));
				setSex(get(jobj,"xb"));
				
				setSponsor(get(jobj, "sponsor"));
				setCard_type(get(jobj, "card_type"));
				setValid_start(get(jobj, "valid_start"));
				setValid_end(get(jobj, "valid_end"));
				
				setAuth_mobile(get(jobj, "auth_mobile"));
				setAuth_bgno(get(jobj, "auth_bgno"));
				setCountry(get(jobj, "country"));
				setBirth_place(get(jobj, "birth_place"));
				setAddress(get(jobj, "address"));
				setContact(get(jobj, "contact"));
				setWork(get(jobj, "work"));
				setPhoto_path(get(jobj, "photo_path"));
				
				// The birthday comes from the key "csrq".
				setBirthday(get(jobj, "csrq"));
			} catch (JSONException e) {
				// A parse error is only logged, so the fields set before the failing key keep
				// their values and the rest stay null.
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * @return the comID
	 */
	public String getComID() {
		return comID;
	}
	/**
	 * @param comID the comID to set
	 */
	public void setComID(String comID) {
		this.comID = comID;
	}
	/**
	 * @return the buildingNumber
	 */
	public String getBuildingNumber() {
		return buildingNumber;
	}
	/**
	 * @param buildingNumber the buildingNumber to set
	 */
	public void setBuildingNumber(String buildingNumber) {
		this.buildingNumber = buildingNumber;
	}
	/**
	 * @return the roomNumber
	 */
	public String getRoomNumber() {
		return roomNumber;
	}
	/**
	 * @param roomNumber the roomNumber to set
	 */
	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}
	/**
	 * @return the cardNumber
	 */
	public String getCardNumber() {
		// Stored in a_cardnumber, which is the column the duplicate check in find() queries.
		return a_cardnumber;
	}
	/**
	 * @param cardNumber the a_cardnumber to set
	 */
	public void setCardNumber(String cardNumber) {
		this.a_cardnumber = cardNumber;
	}
	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}
	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}
	/**
	 * @param lastName the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	/**
	 * @return the bithday
	 */
	public String getBirthday() {
		return birthday;
	}
	/**
	 * @param bithday the bithday to set
	 */
	public void setBirthday(String bithday) {
		this.birthday = bithday;
	}
	/**
	 * @return the citizenID
	 */
	public String getCitizenID() {
		return citizenID;
	}
	/**
	 * @param citizenID the citizenID to set
	 */
	public void setCitizenID(String citizenID) {
		this.citizenID = citizenID;
	}

	/**
	 * @return the last_modified
	 */
	public String getLast_modified() {
		return last_modified;
	}



	/**
	 * @param last_modified the last_modified to set
	 */
	public void setLast_modified(String last_modified) {
		this.last_modified = last_modified;
	}

	/**
	 * @return the a_cardnumber
	 */
	public String getA_cardnumber() {
		return a_cardnumber;
	}


	/**
	 * @param a_cardnumber the a_cardnumber to set
	 */
	public void setA_cardnumber(String a_cardnumber) {
		this.a_cardnumber = a_cardnumber;
	}


	/**
	 * @return the sponsor
	 */
	public String getSponsor() {
		return sponsor;
	}


	/**
	 * @param sponsor the sponsor to set
	 */
	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}



	/**
	 * @return the card_type
	 */
	public String getCard_type() {
		return card_type;
	}


	/**
	 * @param card_type the card_type to set
	 */
	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}


	/**
	 * @return the valid_start
	 */
	public String getValid_start() {
		return valid_start;
	}


	/**
	 * @param valid_start the valid_start to set
	 */
	public void setValid_start(String valid_start) {
		this.valid_start = valid_start;
	}


	/**
	 * @return the valid_end
	 */
	public String getValid_end() {
		return valid_end;
	}


	/**
	 * @param valid_end the valid_end to set
	 */
	public void setValid_end(String valid_end) {
		this.valid_end = valid_end;
	}

	/**
	 * @return the auth_mobile
	 */
	public String getAuth_mobile() {
		return auth_mobile;
	}


	/**
	 * @param auth_mobile the auth_mobile to set
	 */
	public void setAuth_mobile(String auth_mobile) {
		this.auth_mobile = auth_mobile;
	}


	/**
	 * @return the auth_bgno
	 */
	public String getAuth_bgno() {
		return auth_bgno;
	}


	/**
	 * @param auth_bgno the auth_bgno to set
	 */
	public void setAuth_bgno(String auth_bgno) {
		this.auth_bgno = auth_bgno;
	}


	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}


	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}


	/**
	 * @return the birth_place
	 */
	public String getBirth_place() {
		return birth_place;
	}


	/**
	 * @param birth_place the birth_place to set
	 */
	public void setBirth_place(String birth_place) {
		this.birth_place = birth_place;
	}


	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}


	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}


	/**
	 * @return the contact
	 */
	public String getContact() {
		return contact;
	}


	/**
	 * @param contact the contact to set
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}


	/**
	 * @return the work
	 */
	public String getWork() {
		return work;
	}


	/**
	 * @param work the work to set
	 */
	public void setWork(String work) {
		this.work = work;
	}

	/**
	 * @return the photo_path
	 */
	public String getPhoto_path() {
		return photo_path;
	}


	/**
	 * @param photo_path the photo_path to set
	 */
	public void setPhoto_path(String photo_path) {
		this.photo_path = photo_path;
	}







	/**
	 * @return the cardStatus
	 */
	public String getCardStatus() {
		return cardStatus;
	}

	/**
	 * @param cardStatus the cardStatus to set
	 */
	public void setCardStatus(String cardStatus) {
		this.cardStatus = cardStatus;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}





	/**
	 * Deletes every stored row whose a_cardnumber equals this card's number, then always returns
	 * null.
	 */
	protected CardInfo find() {
		// 按卡号查询
		List<CardInfo> list = where("a_cardnumber = ?", getCardNumber()).find(CardInfo.class);
		// An empty result means no duplicate, so nothing is deleted.
		if (list == null || list.size() == 0) {
			return null;
		} else {// 删除所有相同卡号的记录
			for (int i = 0; i < list.size(); i++) {
				list.get(i).delete();
			}

			return null;
		}
	}

	@Override
	public synchronized boolean save() {
		// find() has already deleted older rows with this card number, so the save below inserts a
		// fresh row.
		CardInfo card = find();//每次保存都查询有没有相同卡号的记录 有的话就删掉
		// find() always returns null, so this branch is never taken and the id is never reused.
		if (card != null && card.id != 0) {
			this.id=card.id;
			return super.save();
		} else {
			return super.save();
		}
	}
	
}
