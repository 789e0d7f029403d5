package com.valvizo.sismografo;

/**
 * Risposta del servizio delle versioni, letta da Gson: {"vers":"3.5.0"}.
 */
public class Version {
	public String vers;
}
