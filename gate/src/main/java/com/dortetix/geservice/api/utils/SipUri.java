package com.dortetix.geservice.api.utils;

/**
 * Takes the user part of SIP contacts such as {@code "Name" <sip:1001@host:5060;transport=tcp>},
 * {@code sip:1001@host} or a bare number {@code 1001}.
 */
public class SipUri {

	public static class ParsedSipContactInfos {
		public String userName = "";
	}

	/**
	 * A null or empty contact gives an empty user. Without '@' a contact with a sip scheme is a host
	 * (no user), anything else (a bare number, tel:) is the user part.
	 */
	public static ParsedSipContactInfos parseSipContact(String sipUri) {
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		if (sipUri == null) {
			return infos;
		}
		String uri = sipUri.trim();
		int lt = uri.indexOf('<');
		if (lt >= 0) {
			int gt = uri.indexOf('>', lt);
			// Without a closing '>' everything after '<' is kept, so a cut-off contact still
			// parses.
			uri = (gt > lt) ? uri.substring(lt + 1, gt) : uri.substring(lt + 1);
		}
		String scheme = "";
		int colon = uri.indexOf(':');
		// colon > 0 skips a leading colon. Only sip, sips and tel are stripped, so any other
		// prefix stays in the text that follows.
		if (colon > 0) {
			scheme = uri.substring(0, colon).toLowerCase();
			if (scheme.equals("sip") || scheme.equals("sips") || scheme.equals("tel")) {
				uri = uri.substring(colon + 1);
			}
		}
		int at = uri.indexOf('@');
		if (at >= 0) {
			// Everything before '@' is taken, so sip:1001@host:5060 gives 1001.
			infos.userName = uri.substring(0, at);
		} else if (!scheme.startsWith("sip")) {
			int semi = uri.indexOf(';');
			infos.userName = (semi >= 0) ? uri.substring(0, semi) : uri;
		}
		return infos;
	}

	/**
	 * The user part of the contact, e.g. 1001 for sip:1001@host.
	 */
	public static String getPhoneNumber(ParsedSipContactInfos infos) {
		return infos.userName;
	}
}
