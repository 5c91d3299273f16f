package com.gartelio.yiqk.model;

import java.util.LinkedHashMap;

/**
 * One saved row of a slave table: column name to value. ApplyForCreateActivity and
 * ClientCreateActivity keep the rows per table id, pass them through Intents and send them back
 * as JSON with the main record.
 */
public class TableRowBean extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
