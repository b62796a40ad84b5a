/*
 * The only player kind, which preferences fall back to.
 */
package com.jaldevio.cough;

enum PlayerType
{
	STREAM
}
