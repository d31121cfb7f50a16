/*
 * Mutable holder for a log's type code, which starts at -1, plus format flags.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

	class LogType {
		public int type = -1;
		public boolean isDateTime = false;
		public boolean isDoubleArray = false;
	}
