/*
 * Draws a four-vertex quad in GL fixed point. Each Box owns its vertex buffer, filled by set or
 * set2. All boxes share the static index, full-texture and per-glyph coordinate buffers, which the
 * first Box created builds. drawExoticChar and drawChar rewrite the shared charCoords before every
 * draw. The draw methods enable the client arrays they need and leave them enabled.
 */
package rentefen.android.free;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class Box{
	public final int AnchoCar=14;
	public final int RangeX=256;
	public final int RangeY=0;
	public IntBuffer box;

	Box(){
		// 48 bytes hold 12 ints: 4 vertices of 3 coordinates.
		ByteBuffer vbb = ByteBuffer.allocateDirect(6 * 8);
        vbb.order(ByteOrder.nativeOrder());
        box = vbb.asIntBuffer();
        ((Buffer) box).position(0);
        // The shared buffers are built only once; later boxes reuse them.
        if(textureCoords==null){
        createBox();
        }
	}
	public static IntBuffer textureCoords=null;
	public static IntBuffer charCoords=null;
	public static ShortBuffer idxBox=null;
    public static void createBox(){
    	ByteBuffer vbb = ByteBuffer.allocateDirect(2 * 6);
        vbb.order(ByteOrder.nativeOrder());
        idxBox = vbb.asShortBuffer();
        // Indices 0,2,1 and 1,2,3 split the quad into two triangles whose corner order matches the
        // one written by set and set2.
        idxBox.put(0, (short)0);
        idxBox.put(1, (short)2);
        idxBox.put(2, (short)1);
        idxBox.put(3, (short)1);
        idxBox.put(4, (short)2);
        idxBox.put(5, (short)3);
        ((Buffer) idxBox).position(0);
        
        vbb = ByteBuffer.allocateDirect(2 * 4 * 4);
        vbb.order(ByteOrder.nativeOrder());
        textureCoords = vbb.asIntBuffer();

        vbb = ByteBuffer.allocateDirect(2 * 4 * 4);
        vbb.order(ByteOrder.nativeOrder());
        charCoords = vbb.asIntBuffer();
        ((Buffer) charCoords).position(0);
        resetTexCoords();
    }
    public static void resetTexCoords(){
        
        ((Buffer) textureCoords).position(0);
        IntBuffer texCoords=textureCoords;
        // (0,0), (1,0), (0,1), (1,1) in 16.16 units, in the same corner order as the vertices, so
        // the whole texture covers the quad.
        texCoords.put(0, 0<<16);
        texCoords.put(1, 0<<16);
        texCoords.put(2, 1<<16);
        texCoords.put(3, 0);
        texCoords.put(4, 0);
        texCoords.put(5, 1<<16);
        texCoords.put(6, 1<<16);
        texCoords.put(7, 1<<16);
        ((Buffer) textureCoords).position(0);
    }
    
    public void set(int x1,int y1,int x2,int y2,int z){
    	IntBuffer b=this.box;
    	// x and y are whole units shifted to 16.16, so they must stay within ±32767 to avoid int
    	// overflow; z is stored as given. set(0,0,10,20,0) puts x=655360 and y=1310720 in the far
    	// corner.
    	b.put(0,x1*0x10000);b.put(1,y1*0x10000);b.put(2,z);
    	b.put(3,x2*0x10000);b.put(4,y1*0x10000);b.put(5,z);
    	b.put(6,x1*0x10000);b.put(7,y2*0x10000);b.put(8,z);
       	b.put(9,x2*0x10000);b.put(10,y2*0x10000);b.put(11,z);
        ((Buffer) b).position(0);
        
    }
	public void set2(int x1,int y1,int x2,int y2,int z){
    	IntBuffer b=this.box;
    	// Same corners, but y goes into the third coordinate and z into the second, giving a quad
    	// in the XZ plane at height z.
    	b.put(0,x1*0x10000);b.put(1,z);b.put(2,y1*0x10000);
    	b.put(3,x2*0x10000);b.put(4,z);b.put(5,y1*0x10000);
    	b.put(6,x1*0x10000);b.put(7,z);b.put(8,y2*0x10000);
       	b.put(9,x2*0x10000);b.put(10,z);b.put(11,y2*0x10000);
        ((Buffer) b).position(0);
        
    }
    public void drawExoticChar(GL10 gl,char ch){
    	int nchar=StockResources.getExoticChar(gl, ch);
    	if(StockResources.texFont==-1) return;
		// Glyphs sit in a 32×32 grid where each cell is 2048 in 16.16: nchar 70 gives row 2,
		// column 6, u 12288 to 14336 and v 4096 to 6144.
		int fil=nchar/32;
		int col=nchar%32;

		int cmin=65536*col/32;
		int cmax=65536*(col+1)/32;
		int fmin=65536*fil/32;
		int fmax=65536*(fil+1)/32;
		IntBuffer texCoords=charCoords;
		int idx=0;
		//construir texCoords
        texCoords.put(idx++, cmin);
        texCoords.put(idx++, fmin);

        texCoords.put(idx++, cmax);
        texCoords.put(idx++, fmin);
        
        texCoords.put(idx++, cmin);
        texCoords.put(idx++, fmax);
        
        texCoords.put(idx++, cmax);
        texCoords.put(idx++, fmax);
        
        ((Buffer) charCoords).position(0);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, StockResources.exoticTex);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FIXED, 0, box);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, charCoords);

        // Draw the vertices as triangles
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, idxBox);
    } 
    
    public boolean drawChar(GL10 gl,char ch){

		// A 16×16 grid with 4096-wide cells: 'A' (65) gives row 4, column 1, v 16384 to 20480.
		// Codes of 256 or more push v past 1.0.
		int fil=ch/16;
		int col=ch%16;
		int va=65536*fil/16;
		int ve=65536*(fil+1)/16;
		int cb=65536*col/16;
		int ce=65536*(col+1)/16;
		// Narrows each cell by 1/256 of the texture width on the left and right, so edge sampling
		// picks up less of the neighbouring glyph.
		int stx=1<<8;
		IntBuffer texCoords=charCoords;
		int idx=0;
		//construir texCoords
        texCoords.put(idx++, stx+cb);
        texCoords.put(idx++, va);

        texCoords.put(idx++, -stx+ce);
        texCoords.put(idx++, va);
        
        texCoords.put(idx++, stx+cb);
        texCoords.put(idx++, ve);
        
        texCoords.put(idx++, -stx+ce);
        texCoords.put(idx++, ve);
        
        ((Buffer) charCoords).position(0);
        
        Object3D.enableTexture(gl,StockResources.texFont);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FIXED, 0, box);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, charCoords);

        // Draw the vertices as triangles
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, idxBox);
        return true;
    }
 
    public void drawTex(GL10 gl,int tex){

        // Enable the vertex and texture state
		Object3D.enableTexture(gl,tex);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FIXED, 0, box);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, textureCoords);

        // Draw the vertices as triangles
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, idxBox);
    }
    /**
     * Untextured draw: texturing and the texture-coordinate array are off, so the current GL
     * colour fills the quad.
     */
    public void draw(GL10 gl){

        Object3D.disableTexture(gl);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FIXED, 0, box);

        // Draw the vertices as triangles
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, idxBox);
    }
    
	/**
	 * Binds no texture and leaves the texture enable state as it finds it, so the result depends
	 * on what earlier calls set up.
	 */
	public void drawBox(GL10 gl){

        // Enable the vertex and texture state

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FIXED, 0, box);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, textureCoords);

        // Draw the vertices as triangles
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, idxBox );
    }
}
