package com.valvizo.sismografo;

/**
 * Evento del servizio: il tipo e, dove serve, il messaggio.
 */
public class ServiceArgs {
	public enum Type {
		writeLog,
		gettingHistory,
		calibrating,
		calibrated,
		alarmRaised
	}

	public Type type;
	public String message;

	public ServiceArgs(Type type) {
		this.type = type;
	}
}
