package com.sellenia.x;

/**
 * Kind of a field of a Sidekick (esp2) packet: how its value is held and coded.
 */
public enum EspFieldType {
	INT8,
	INT16,
	INT32,
	INT64,
	FLOAT64,
	STRING,
	TIME,
	INT8_ARR,
	INT64_ARR,
	OBJ_ARR
}
