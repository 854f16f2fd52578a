package app.ui2;

/**
 * <P>A utility class that converts from one color scheme to another. E.g., from
 * HSV to RGB.</P>
 *
 */
public class ColorConverter
{
   /**
    * <P>Converts from RGB to HSV. The hue is given in degrees, from 0 to 360,
    * the saturation from 0 to 1, and the value is the largest of the three
    * RGB components.</P>
    */
   public static void rgbToHsv(float[] rgb, float[] hsv)
   {
      float max=rgb[0];
      if(rgb[1]>max) max=rgb[1];
      if(rgb[2]>max) max=rgb[2];

      float min=rgb[0];
      if(rgb[1]<min) min=rgb[1];
      if(rgb[2]<min) min=rgb[2];

      if(max==min || rgb[0]==rgb[1] && rgb[1]==rgb[2])
      {
         hsv[0]=0f;
      } else
      {
         if(max==rgb[0])
         {
            hsv[0]=60f*(rgb[1]-rgb[2])/(max-min);
         }
         if(max==rgb[1])
         {
            hsv[0]=60f*(2f+(rgb[2]-rgb[0])/(max-min));
         }
         if(max==rgb[2])
         {
            hsv[0]=60f*(4f+(rgb[0]-rgb[1])/(max-min));
         }
         if(hsv[0]<0f) hsv[0]+=360f;
      }

      if(max==0 || rgb[0]==rgb[1] && rgb[1]==rgb[2])
      {
         hsv[1]=0f;
      } else
      {
         hsv[1]=(max-min)/max;
      }

      hsv[2]=max;
   }

   /**
    * <P>Converts from HSV (hue in degrees) to RGB.</P>
    */
   public static void hsvToRgb(float[] rgb, float[] hsv)
   {
      int i=(int) (hsv[0]/60f);
      float f=hsv[0]/60f-i;
      float p=hsv[2]*(1-hsv[1]);
      float q=hsv[2]*(1-hsv[1]*f);
      float t=hsv[2]*(1-hsv[1]*(1-f));
      if(i==0||i==6)
      {
         rgb[0]=hsv[2];
         rgb[1]=t;
         rgb[2]=p;
      } else if(i==1)
      {
         rgb[0]=q;
         rgb[1]=hsv[2];
         rgb[2]=p;
      } else if(i==2)
      {
         rgb[0]=p;
         rgb[1]=hsv[2];
         rgb[2]=t;
      } else if(i==3)
      {
         rgb[0]=p;
         rgb[1]=q;
         rgb[2]=hsv[2];
      } else if(i==4)
      {
         rgb[0]=t;
         rgb[1]=p;
         rgb[2]=hsv[2];
      } else if(i==5)
      {
         rgb[0]=hsv[2];
         rgb[1]=p;
         rgb[2]=q;
      }
   }

   /**
    * <P>Converts from CMYK color space (a subtractive color model, used in color printing.
    * C, M, Y, and K stand for cyan, magenta, yellow, and black, respectively) to RGB.</P>
    *
    * @param  c The cyan intensity, from 0 to 100.
    * @param  m The magenta intensity, from 0 to 100.
    * @param  y The yellow intensity, from 0 to 100.
    * @param  k The black intensity, from 0 to 100.
    * @return The three r, g and b values.
    */
   public static float[] cmykToRgb(float c,float m,float y,float k)
   {
      if(c+k>100) c=100;
      else c+=k;
      if(m+k>100) m=100;
      else m+=k;
      if(y+k>100) y=100;
      else y+=k;
      float[] rgb=new float[3];
      float r=(100-c)/0.39215687f; //*255/100;
      float g=(100-m)/0.39215687f;
      float b=(100-y)/0.39215687f;
      rgb[0]=Math.abs(r);
      rgb[1]=Math.abs(g);
      rgb[2]=Math.abs(b);
      for(int i=0; i<3; i++)
      {
         if(rgb[i]>255)
         {
            rgb[i]=255f;
         }
      }
      return rgb;
   }
}
