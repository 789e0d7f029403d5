package com.valvizo.sismografo;

/**
 * Riceve gli eventi che LocalService manda alle activity (un ServiceArgs).
 */
public interface IServiceEventable {
	void OnEvent(Object obj);
}
