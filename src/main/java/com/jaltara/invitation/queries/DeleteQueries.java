/*
 * Has no members, and the private constructor stops anyone from creating an instance.
 */
package com.jaltara.invitation.queries;

public class DeleteQueries {
	
	private DeleteQueries() {}
	
}
