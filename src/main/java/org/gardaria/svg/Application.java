/*
 * Builds two nested coloured boxes, renders them through a camera into a string with SvgDrawer,
 * and writes that string to a file. The drawer calls must run in order: addRenderable, then begin,
 * then render, then end, which returns the output. testGCoords is a separate check that prints one
 * triangle and three weighted points.
 */
package org.gardaria.svg;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Application {
	
	static {
		GdxNativesLoader.load();
	}
	
	
	public static void testGCoords (  ) {
		Vector3 v0 = new Vector3 ( 90f , 20f , 0f ) ; 
		Vector3 v1 = new Vector3 ( 30f , 140f , 0f ) ;
		Vector3 v2 = new Vector3 ( 205f , 180f , 0f ) ;
		// Each point weights one vertex by 0.8 and the other two by 0.1, so the weights sum to 1.
		// For m: (72+3+20.5, 16+14+18) = (95.5, 48, 0).
		Vector3 m = v0.cpy().scl(.8f).add(v1.cpy().scl(.1f)).add(v2.cpy().scl(.1f)) ;
		Vector3 m1 = v1.cpy().scl(.8f).add(v2.cpy().scl(.1f)).add(v0.cpy().scl(.1f)) ;
		Vector3 m2 = v2.cpy().scl(.8f).add(v1.cpy().scl(.1f)).add(v0.cpy().scl(.1f)) ;
		
		System.out.println ( 
				SvgPrinter.writeTriangle(v0, v1, v2, new Vector3() )
				);
		
		System.out.println( m + "\n" +  m1  + "\n" +  m2  ) ;
		
	}

	

	public static void main ( String ... args ) {
		
		ProjectionCamera camera = new ProjectionCamera ( 1 , 160 , 2f / 3f , 1024  );
		camera.setPosition(new Vector3 ( 4f , 3 , 6f ) );
		camera.lookAt(  new Vector3()  );
		
		Box outerBox = new Box ( new Vector3() , new Vector3 ( 2f, 1f, 2f )  );
		outerBox.setColor(new Vector3 ( 1 , 1 , 0 )  );
		// Each box's mesh is built here, before the box is handed to the rendering task.
		outerBox.defineMesh( 1 );
		
		
		Box innerBox = new Box ( new Vector3() , new Vector3 ( 1f, 2f, 1f )  );
		innerBox.setColor(new Vector3 ( 1 , 0 , 0 )  );
		innerBox.defineMesh( 1 );
		
		SvgDrawer drawer = new SvgDrawer (  ) ;
		SVGRenderingTask renderingTask = new SVGRenderingTask( SvgDrawer.RENDERING_MODE.FILLED ,outerBox , innerBox ) ;
		
		drawer.addRenderable(renderingTask);
		drawer.begin(  camera ) ;
		
		drawer.render(camera);
		 String img = drawer.end() ;
		 
		 // The output path is the first argument if one is given, otherwise a fixed default path.
		 File file = new File ( args.length > 0 ? args[0] : "C:\\Users\\user\\OneDrive\\Bureau\\output\\report.txt" ) ;
		 try  {
			 FileOutputStream fos = new FileOutputStream ( file ) ;
			 // getBytes with no argument encodes the text in the platform's default charset.
			 fos.write(img.getBytes());
			 fos.close();
		 } catch ( IOException e ) {
			 e.printStackTrace();
		 } finally {
			 // This prints whether or not the write failed.
			 System.out.println("finsihed!");
		 }
		 
		 
		
	}
	
	
	
	
	

}
