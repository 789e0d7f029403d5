/*
 * Holds TerremotoInfo, a plain mutable bean for one entry of the earthquake list. Every field,
 * magnitudo included, is a String stored exactly as given, with no parsing or checks.
 */
package com.valvizo.sismografo;

public class Pojo {

	/**
	 * Un terremoto della lista: data e ora locali, luogo e magnitudo.
	 */
	public static class TerremotoInfo {
		private String date;
		private String location;
		private String magnitudo;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getMagnitudo() {
			return magnitudo;
		}

		public void setMagnitudo(String magnitudo) {
			this.magnitudo = magnitudo;
		}
	}
}
