package com.dortetix.geservice.api.utils;

/**
 * Splits SIP contacts such as {@code "Name" <sip:1001@host:5060;transport=tcp>},
 * {@code sip:1001@host} or a bare number {@code 1001} into their parts.
 */
public class SipUri {

	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String scheme = "";
		public String userName = "";
		public String domain = "";

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			if (displayName.length() > 0) {
				sb.append('"').append(displayName).append("\" <");
			}
			if (scheme.length() > 0) {
				sb.append(scheme).append(':');
			}
			sb.append(userName);
			if (domain.length() > 0) {
				if (userName.length() > 0) {
					sb.append('@');
				}
				sb.append(domain);
			}
			if (displayName.length() > 0) {
				sb.append('>');
			}
			return sb.toString();
		}
	}

	/**
	 * A null or empty contact gives empty parts. Without '@' a contact with a sip scheme is a host,
	 * anything else (a bare number, tel:) is the user part.
	 */
	public static ParsedSipContactInfos parseSipContact(String sipUri) {
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		if (sipUri == null) {
			return infos;
		}
		String uri = sipUri.trim();
		int lt = uri.indexOf('<');
		if (lt >= 0) {
			String name = uri.substring(0, lt).trim();
			if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
				name = name.substring(1, name.length() - 1);
			}
			infos.displayName = name;
			int gt = uri.indexOf('>', lt);
			uri = (gt > lt) ? uri.substring(lt + 1, gt) : uri.substring(lt + 1);
		}
		int colon = uri.indexOf(':');
		if (colon > 0) {
			String scheme = uri.substring(0, colon).toLowerCase();
			if (scheme.equals("sip") || scheme.equals("sips") || scheme.equals("tel")) {
				infos.scheme = scheme;
				uri = uri.substring(colon + 1);
			}
		}
		int at = uri.indexOf('@');
		if (at >= 0) {
			infos.userName = uri.substring(0, at);
			infos.domain = stripParams(uri.substring(at + 1));
		} else if (infos.scheme.startsWith("sip")) {
			infos.domain = stripParams(uri);
		} else {
			infos.userName = stripParams(uri);
		}
		return infos;
	}

	private static String stripParams(String part) {
		int semi = part.indexOf(';');
		return (semi >= 0) ? part.substring(0, semi) : part;
	}

	/**
	 * The user part of the contact, e.g. 1001 for sip:1001@host.
	 */
	public static String getPhoneNumber(ParsedSipContactInfos infos) {
		return infos.userName;
	}
}
