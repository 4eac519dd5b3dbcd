/*
 * Binds "$number$" to 3, evaluates the condition text "$number$%2 == 0" through the shared
 * JavaCodeEvaluator instance and prints whatever it returns.
 */
package org.gardaria.html.experiments;

import java.util.HashMap;

import org.gardaria.html.JavaCodeEvaluator;

public class Test {

	public static void main ( String ... strings ) {

		String condition = "$number$%2 == 0" ;
		HashMap<String, Object> binding = new HashMap<>();
		binding.put( "$number$" , 3 ) ;
		Object result = JavaCodeEvaluator.getInstance().evaluate( condition, binding , true ) ;
		System.out.println( result );

	}

}
