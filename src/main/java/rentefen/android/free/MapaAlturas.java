/*
 * Loads a 256×256 grid of 8-bit heights from a paletted bitmap stream and answers height queries
 * in world units, measured relative to the centre cell's height. The constructor skips the 14-byte
 * file header, the info header and the 1024-byte palette, then reads one byte per cell. geth
 * clamps coordinates and reads each row mirrored in x. fineAltura maps a world offset to a cell,
 * blends four samples and can also build two surface normals, using the h, pp1–pp3, v1 and v2
 * fields as scratch space on each call.
 */
package rentefen.android.free;

import java.io.InputStream;

public class MapaAlturas {
    public final int SizeofBitmapFileHeader = 14;

    public final int MaxSizeGridX = 256;
    public final int MaxSizeGridY = 256;
    
	public byte[] alturas;
	
	public int alturaMedia;
	
	float[] h= new float[4];
	
	FloatPoint pp1 = new FloatPoint();
	FloatPoint pp2 = new FloatPoint();
	FloatPoint pp3 = new FloatPoint();
	FloatPoint v1 = new FloatPoint();
	FloatPoint v2 = new FloatPoint();
	
	public int sizex = MaxSizeGridX;
	public int sizey = MaxSizeGridY;
	
    public int sizeGridx = 24576;
    public int sizeGridy = 24576;
    public int sizeGridz = 3072;
	
	  MapaAlturas(InputStream is) throws Exception
	  {
          // The grid starts at -128 in every cell, which byteVal reads as 128 and altura as
          // relative height 0, so an early return leaves a flat map.
          alturas = new byte[sizex*sizey];
          for (int i=0;i<alturas.length;i++)
      		alturas[i]=-128;

          SimpleInputStream sis=new SimpleInputStream(is);
          sis.readN(SizeofBitmapFileHeader);
          int sizeHeader=sis.readInt();
          // A header size outside 1–999 stops loading and keeps the flat grid.
          if (sizeHeader<=0 || sizeHeader >= 1000) return;
          // skip the rest of the bitmap info header and the 256-entry palette
          sis.readN(sizeHeader-4);
          sis.readN(256*4);
          for (int i=0;i<alturas.length;i++)
          {
          	alturas[i]=sis.readByte();
          }
	  }
	  
	  public int geth(int px,int py)
	  {
	    px=Math.min(Math.max(px,0),sizex-1);
		py=Math.min(Math.max(py,0),sizey-1);
	  	// The row is read mirrored: px=0, py=1 reads index 256+255=511.
	  	int val=byteVal(alturas[sizex*py+sizex-px-1]);		
	    return(val);
	  }
	  
	  public int altura(int px,int py)
	  {
	    int h=geth(px,py)-128;    
	    // Example: a raw value of 138 with a centre value of 128 gives (10-0)*3072=30720.
	    return(  (h-alturaMedia())*sizeGridz);
	  }
	  
	  public int fineAltura(FloatPoint offset,FloatPoint normalShadow,FloatPoint normal)
	  {
	    // Adding half the grid size puts world origin at cell 128. For offset.x=2.5*24576,
	    // x=130.5, so ix=130 and rx=0.5.
	    float x=offset.x/sizeGridx + (sizex>>1);
	    float z=offset.z/sizeGridy + (sizey>>1);
	    int ix=(int)(Math.floor(x));
	    int iy=(int)(Math.floor(z));
	    ix=Math.min(Math.max(ix,0),sizex-1);
	    iy=Math.min(Math.max(iy,0),sizey-1);
	    
	    // Grid x goes to geth's second argument, so rx blends along ix and rz along iy.
	    h[0]=geth(iy  ,ix  );
	    // ix+1 or iy+1 can reach 256; geth clamps it to the last cell.
	    h[1]=geth(iy  ,ix+1);
	    h[2]=geth(iy+1,ix  );
	    h[3]=geth(iy+1,ix+1);
	    
	    float rx=x-(float)(Math.floor(x));
	    float rz=z-(float)(Math.floor(z));
	    
	    float p1=h[0]+(h[1]-h[0])*rx;
	    float p2=h[2]+(h[3]-h[2])*rx;
	    
	    // Bilinear blend: first along rx within each pair, then along rz between the pairs.
	    float p=p1+(p2-p1)*rz;
	    
	    if (normalShadow!=null)
	    {
	    	// A 0.01 height factor gives a normal that is almost vertical for normalShadow; the
	    	// second pass uses full heights for normal.
	    	getPoint(offset,ix  ,iy  ,pp1,0.01f);
	    	getPoint(offset,ix+1,iy  ,pp2,0.01f);
	    	getPoint(offset,ix  ,iy+1,pp3,0.01f);
	    	v1.diff(pp2,pp1);
	    	v2.diff(pp3,pp1);
	    	normalShadow.mulVec(v1,v2);
	    	normalShadow.normalize();
	        // Flipping keeps the normal's y component pointing up, whatever the edge order.
	        if (normalShadow.y<0) normalShadow.mul(-1);
	        
	    	getPoint(offset,ix  ,iy  ,pp1,1f);
	    	getPoint(offset,ix+1,iy  ,pp2,1f);
	    	getPoint(offset,ix  ,iy+1,pp3,1f);
	    	v1.diff(pp2,pp1);
	    	v2.diff(pp3,pp1);
	    	normal.mulVec(v1,v2);
	    	normal.normalize();
	        if (normal.y<0) normal.mul(-1);
	    }
	    // The cast truncates the relative height toward zero before scaling, so the result is a
	    // multiple of sizeGridz.
	    return((int) (p-128-alturaMedia())*sizeGridz);
	  }
	  
	  void getPoint(FloatPoint centro,int px,int py,FloatPoint p,float factor)
	  {
		  p.x=(px-(sizex>>1))*sizeGridx+centro.x;
		  p.z=(py-(sizey>>1))*sizeGridy+centro.z;
		  // Arguments go to geth in swapped order, the same way fineAltura samples.
		  p.y=(geth(Math.min(Math.max(py,0),sizey-1),Math.min(Math.max(px,0),sizex-1))-128-alturaMedia())*sizeGridz*factor;
	  }
	  
	  public int alturaMedia()
	  {
	    return(geth(sizey>>1,sizex>>1)-128);
	  }
	  
	  private int byteVal(byte b)
	  {
		  int i=b;
		  // Maps a signed byte to 0–255, for example -1 to 255.
		  if (i<0) i+=256;
		  return(i);
	  }
}
