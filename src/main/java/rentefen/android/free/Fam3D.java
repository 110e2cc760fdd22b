/*
 * Builds the texture for a face family, but only when the family has bitmap data; otherwise every
 * field stays zero. An sx of 9999 marks bits as text naming a texture: the part after the last
 * underscore is used, prefixed by the model's zip path when there is one, and sy is passed along.
 */
package rentefen.android.free;

class Fam3D
{
	public short id;
	public int sx,sy;
	public int tex;
	public short color;	
	
	Fam3D(Object3D obj,Object3DReader reader, Familia f ) throws Exception
	{
		if (f.bits!=null)
		{
			id=f.id;
			sx=f.sx;
			sy=f.sy;

			if (sx==9999)
			{
				String str=new String(f.bits);
				String code=str.substring(str.lastIndexOf('_')+1);
				if (obj.zip!=null)
				{
					str=obj.zip+"#@"+code;
				}
				tex=Object3D.gettexture(str, sy);				
			}
			else				
				tex=Object3D.gettexture(f.bits, sx, sy);
		}
	}
}
