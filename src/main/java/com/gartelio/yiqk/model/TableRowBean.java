package com.gartelio.yiqk.model;

import java.io.Serializable;

/**
 * One saved row of a slave table. ApplyForCreateActivity and ClientCreateActivity keep the rows per
 * table id, pass them through Intents and send them back as JSON with the main record.
 */
public class TableRowBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
