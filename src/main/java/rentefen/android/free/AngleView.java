/*
 * Maps a viewing distance to a field-of-view angle, moving from maxAngle at minDistance to
 * minAngle at maxDistance.
 */
package rentefen.android.free;

class AngleView{
  public float maxAngle=70.0f;
  public float minAngle=10.0f;
  public float minDistance=20.0f;
  public float maxDistance=1000000.0f;
  public float factor=1.0f;

  AngleView(float maxAngleIn,float minAngleIn,float minDistanceIn,float maxDistanceIn,float factorIn){
    maxAngle=maxAngleIn;
    minAngle=minAngleIn;
    minDistance=minDistanceIn;
    maxDistance=maxDistanceIn;
    factor=factorIn;
  }

  float getAngle(float distance){
  	if(distance<minDistance) return maxAngle;
    if(distance>maxDistance) return minAngle;
    // x runs from 0 to 1. A positive factor keeps the angle near maxAngle longer: x=0.5 with
    // factor 1 gives y≈0.38.
    float x=(distance-minDistance)/(maxDistance-minDistance);
    // A factor of 0 (the Zoom screen's slider at 20) eases linearly.
    float y=(factor==0)? x : ((float) Math.exp(factor*x)-1)/((float) Math.exp(factor)-1);
	return maxAngle+(minAngle-maxAngle)*y;
  }
}
