/*
 * Stores polygon vertices in insertion order and tests whether a point lies inside, using ray
 * casting.
 */
package com.brivatia.hospital.utils;

import java.util.Vector;

public class Polygon {  
	  
    Vector<Float> xArray = new Vector<Float>();  
    Vector<Float> yArray = new Vector<Float>();  
  
    public void add(float x,float y){  
        xArray.add(x);  
        yArray.add(y);  
    }  
    // 射线法判断点是否在多边形内
    public boolean contains(float px,float py){  
        // Fewer than three vertices enclose no area, so every point is outside.
        if(xArray.size()<3) return false;  
        int intersectionsNum = 0;  
        // Starting from the last vertex makes the first edge close the polygon back to vertex 0.
        float x1 = xArray.get(xArray.size()-1);  
        float y1 = yArray.get(yArray.size()-1);  
        for(int i  = 0;i<xArray.size();i++){  
            float x2 = xArray.get(i);  
            float y2= yArray.get(i);  
            // An edge counts only if it straddles y=py, which also guarantees y1 != y2, so the
            // division below cannot be by zero.
            if((y2<py&&y1>=py)||(y2>=py&&y1<py)){  
                if((py-y2)/(y1-y2)*(x1-x2)<px-x2) intersectionsNum++;  
            }  
            x1 = x2;y1 = y2;  
        }  
        return (intersectionsNum&1 )==1;  
    }  
}
