/*
 * Holds one report body: error, event and terminate lists plus a Header.
 */
package com.welrozo.statistics.data;

import java.util.ArrayList;

public class Body {
	ArrayList<ErrorInfo> error;
	Header header;
	ArrayList<EventInfo> event;
	ArrayList<Terminate> terminate;
}
