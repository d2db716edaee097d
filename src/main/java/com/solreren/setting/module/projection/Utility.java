/*
 * Static helpers for projector keystone correction: reading and writing single-value sysfs-style
 * files, converting eight-int corner arrays to and from text, and computing corner positions and a
 * warp matrix. The main path is correctKeyStoneCoordinate, which calls calKeyStoneCoordinate and
 * clamps its result. That method builds the undistorted frame, projects it through the vertical
 * and then the horizontal tilt, fits the largest rectangle of the panel's aspect ratio inside the
 * result, and maps that rectangle back through the inverse tilts in reverse order. A corner array
 * can then be checked with isCoordinateError and turned into a fixed-point 3x3 matrix by
 * calculateData. The only shared state is the static clamp divisor threshold, plus the class lock
 * that serializes the two file methods.
 */
package com.solreren.setting.module.projection;

import android.app.HolatekOSConfig;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;

public class Utility
{
	private static final String TAG = "Utility";
	/**
	 * Divisor for the clamp bands in correctKeyStoneCoordinate: with 3, left and top corners stay
	 * within the first third of the panel and right and bottom corners within the last third. It
	 * is static and not final, so any change affects every later call.
	 */
	private static int threshold = 3;
	
	/**
	 * Return codes of checkInputValue, which returns an int rather than a boolean.
	 */
	public static final int HOLATEK_SUCCESS = 1; 
	public static final int HOLATEK_FAIL = 0; 
	/**
     * 读取系统文件中值
     * @param path
     * @return
     */
    public static synchronized String readSysfs(String path) {

        File file = new File(path);

        if (!file.exists()) {
            Log.e(TAG, "File not found: " + path);    
            return null;
        }
        StringBuilder value = new StringBuilder();
        String readLine ;
        Log.i(TAG, "readSysfs path:" + path);
        // read value
        FileReader fileReader;
        try {
            fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader);
            try {
                // Lines are joined with no separator because readLine strips line ends, so a file
                // holding "1 2" and "3" on two lines reads back as "1 23".
                while ((readLine = br.readLine()) != null) {
                    if(readLine != null){
                        value.append(readLine);
                    }
                }
                fileReader.close();
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
                try { br.close(); } catch (IOException e2) { }
                return null;
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        return value.toString();
    }
    
    /**
     * 写值到dlp的系统文件中
     * @param path
     * @param value
     * @return
     */
    public static synchronized boolean writeSysfs(String path, String value) {

        Log.i(TAG, "writeSysfs path:" + path + " value:" + value);

        File file = new File(path);

        if (!file.exists()) {
            Log.e(TAG, "File not found: " + path);
            return false;
        }

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(path),64);
            try {
                bw.write(value);
            } finally {
                bw.close();
            }
        }catch (IOException e) {
            Log.e(TAG, "IO Exception when write: " + path, e);
            return false;
        }
        return true;
    }
    
    /**
     * 数组转换成字符串
     * @param array
     * @return
     */
    public static String array2String(int[] array){
    	StringBuffer sb = new StringBuffer();
    	for(int i = 0; i < array.length; i++){
    		sb.append(array[i]);
    		sb.append(" ");
    	}
    	return sb.toString();
    }
    
    /**
     * 字符串读取转换成数组
     * @param str
     * @return
     */
    public static int[] String2Array(String str){
    	int[] array = new int[8];
    	String[] strArray = str.split(" ");
    	for(int i = 0; i < array.length; i++){
    		array[i] = Integer.parseInt(strArray[i]);
    	}
    	return array;
    }
    
    /**
     * 判断梯形调节坐标是否正确
     * @param array
     * @param resX
     * @param resY
     * @return
     */
    public static boolean isCoordinateError(int[] array,int resX,int resY){
    	boolean result = false;
    	//检查坐标是否合法
    	//坐标不能为负，也不能超出分辨率
    	if(array.length != 8){
    		return true;
    	}
		// Each corner is checked only against the panel borders it can cross. The top-left x and y
		// must be non-negative, and the top-right x must not exceed resX. The bottom-left y must
		// not exceed resY, and the bottom-right x and y must not exceed resX and resY.
		if(array[0] < 0 || array[1] <0) return true;
		if(array[2] > resX || array[3] <0) return true;
		if(array[4] < 0 || array[5] >resY) return true;
		if(array[6] > resX || array[7] >resY) return true;
		
		//横向、纵向都不能小于分辨率的一半
    	if((array[2]-array[0])<resX*1/2) return true;
    	if((array[6]-array[4])<resX*1/2) return true;
    	if((array[5]-array[1])<resY*1/2) return true;
    	if((array[7]-array[3])<resY*1/2) return true;
    	
    	return result;
    }
    
    /**
     * 矩阵运算，根据梯形调节的坐标计算DLP调节值
     * @return
     */
    public static long[] calculateData(int[] point, int resX, int resY)
    {
        long[] matrix = new long[9];
        // 创建二维数组
        double b[][] = new double[3][3];
        double A[][] = new double[3][3];

        float m = 0, n = 0, g = 0, h = 0, j,d,  i, k, w, v, p, u;
        w = resX;
        v = resY;
        // m and n are zero exactly when the quadrilateral is a parallelogram, which makes g and h
        // zero, so the map is affine. For the full 1920x1080 frame, m = 0 - 1920 + 1920 - 0 = 0.
        m = point[0] - point[2] + point[6] - point[4];
        n = (point[1] - point[3]) + (point[7] - point[5]);
        d = point[2] - point[6];
        h = point[4] - point[6];
        j = point[3] - point[7];
        i = point[5] - point[7];
        k = d * i - j * h;
        g = (i * m - h * n) / k;
        h = (d * n - j * m) / k;

        p = g + 1;
        u = h + 1;
        // Column 0 of b is the image of the square's x axis, column 1 that of its y axis, and
        // column 2 the first corner as the translation. For the full frame, b is diag(1920, 1080,
        // 1), because p = u = 1.
        b[0][0] = p * point[2] - point[0];
        b[0][1] = u * point[4] - point[0];
        b[0][2] = point[0];
        b[1][0] = p * point[3] - point[1];
        b[1][1] = u * point[5] - point[1];
        b[1][2] = point[1];
        b[2][0] = g;
        b[2][1] = h;
        b[2][2] = 1;
        
        // 计算二维数组的行列式的值
        double det = b[0][0] * b[1][1] * b[2][2] + b[1][0] * b[2][1] * b[0][2] + b[2][0]
                * b[0][1] * b[1][2] - b[0][0] * b[2][1] * b[1][2] - b[2][0] * b[1][1]
                * b[0][2] - b[1][0] * b[0][1] * b[2][2];

        // A is the inverse of b, formed as the adjugate over det. With the full-frame example, det
        // = 1920*1080, so A00 = 1080/det*1920 = 1, A11 = 1 and A22 = 1.
        A[0][0] = (b[1][1] * b[2][2] - b[1][2] * b[2][1]) / det * w;
        A[1][0] = (b[1][2] * b[2][0] - b[1][0] * b[2][2]) / det * v;
        A[2][0] = (b[1][0] * b[2][1] - b[1][1] * b[2][0]) / det;
        A[0][1] = (b[0][2] * b[2][1] - b[0][1] * b[2][2]) / det * w;
        A[1][1] = (b[0][0] * b[2][2] - b[0][2] * b[2][0]) / det * v;
        A[2][1] = (b[0][1] * b[2][0] - b[0][0] * b[2][1]) / det;
        A[0][2] = (b[0][1] * b[1][2] - b[0][2] * b[1][1]) / det * w;
        A[1][2] = (b[0][2] * b[1][0] - b[0][0] * b[1][2]) / det * v;
        A[2][2] = (b[0][0] * b[1][1] - b[0][1] * b[1][0]) / det;


        // The scale factors are 2^19 for the linear and last entries, 2^10 for the translations
        // and 2^25 for the projective terms. Masking keeps the low 27 bits, so negative values
        // become 27-bit two's complement. An identity result gives 524288 in entries 0, 4 and 8
        // and zero elsewhere.
        matrix[0] = (long) (A[0][0] * Math.pow(2, 19) + 0.5) & 0x7FFFFFF;
        matrix[1] = (long) (A[0][1] * Math.pow(2, 19) + 0.5) & 0x7FFFFFF;
        matrix[2] = (long) (A[0][2] * Math.pow(2, 10) + 0.5) & 0x7FFFFFF;
        matrix[3] = (long) (A[1][0] * Math.pow(2, 19) + 0.5) & 0x7FFFFFF;
        matrix[4] = (long) (A[1][1] * Math.pow(2, 19) + 0.5) & 0x7FFFFFF;
        matrix[5] = (long) (A[1][2] * Math.pow(2, 10) + 0.5) & 0x7FFFFFF;
        matrix[6] = (long) (A[2][0] * Math.pow(2, 25) + 0.5) & 0x7FFFFFF;
        matrix[7] = (long) (A[2][1] * Math.pow(2, 25) + 0.5) & 0x7FFFFFF;
        matrix[8] = (long) (A[2][2] * Math.pow(2, 19) + 0.5) & 0x7FFFFFF;

        return matrix;
    }
    
    public void Utility()
    {
    }
    
    /**
     * D is lensProjectorDistance. For each of the four points, with a = atan(y/D), this returns y'
     * = D*tan(a + angle) and x' = x*cos(a)/cos(a + angle). The point's ray is turned by the pitch
     * angle and projected back onto the plane at distance D. An angle of 0 returns the points
     * unchanged. The input needs at least four rows.
     */
    private static double[][] transformVerticalCoordinate(double[][] coordinate,double projectAngle,double lensProjectorDistance){
    	
        double[][] correctCoordinate = new double[4][2];
        
            for(int i = 0; i < correctCoordinate.length;i++){
                correctCoordinate[i][0] = (coordinate[i][0]/Math.sqrt(coordinate[i][1]*coordinate[i][1] + lensProjectorDistance*lensProjectorDistance))*lensProjectorDistance/Math.cos(Math.atan(coordinate[i][1]/lensProjectorDistance)+projectAngle);
                correctCoordinate[i][1] = Math.tan(Math.atan(coordinate[i][1]/lensProjectorDistance)+ projectAngle) * lensProjectorDistance;                
            }
        return correctCoordinate;
    }
    
    /**
     * Mirrors transformVerticalCoordinate with the axes swapped. x is turned by the yaw angle, and
     * y is rescaled by cos(atan(x/D))/cos(atan(x/D) + angle).
     */
    private static double[][] transformHorizontalCoordinate(double[][] coordinate,double projectAngle,double lensProjectorDistance){
    	
        double[][] correctCoordinate = new double[4][2];
        
            for(int i = 0; i < correctCoordinate.length;i++){
                correctCoordinate[i][1] = (coordinate[i][1]/Math.sqrt(coordinate[i][0]*coordinate[i][0] + lensProjectorDistance*lensProjectorDistance))*lensProjectorDistance/Math.cos(Math.atan(coordinate[i][0]/lensProjectorDistance)+projectAngle);
                correctCoordinate[i][0] = Math.tan(Math.atan(coordinate[i][0]/lensProjectorDistance)+projectAngle) * lensProjectorDistance;  
            }
        return correctCoordinate;
    }
    
    /**
     * Takes corners ordered top-left, top-right, bottom-left, bottom-right with y growing upward.
     * It returns the largest rectangle of aspect resX:resY that fits in the box bounded by the
     * innermost edge on each side.
     */
    private static double[][] findMaxRectangle(double coordinate[][],int intHorizontalAngle, int intVerticalAngle , int resX,int resY){
    	double width,height;
        double[][] correctCoordinate = new double[4][2];
        double xLeft,xRight,yBottom,yTop;
    	
    	// The inner box uses the larger of the two left x's, the smaller of the two right x's, the
    	// smaller of the two top y's and the larger of the two bottom y's.
    	if(coordinate[0][0] > coordinate[2][0]) xLeft = coordinate[0][0];
    	else xLeft = coordinate[2][0];
    	
    	if(coordinate[0][1] > coordinate[1][1]) yTop = coordinate[1][1];
    	else yTop = coordinate[0][1];
        
    	if(coordinate[1][0] > coordinate[3][0]) xRight = coordinate[3][0];
    	else xRight = coordinate[1][0];
    	
    	if(coordinate[2][1] > coordinate[3][1]) yBottom = coordinate[2][1];
    	else yBottom = coordinate[3][1];
    	
    	width = xRight - xLeft;
    	// Width is tried first. For a 200 by 150 box at 1920x1080, height is 200/1920*1080 =
    	// 112.5, which fits. With only 100 of height available, height becomes 100 and width
    	// 100/1080*1920, about 177.8.
    	height = width/resX*resY;
    	
    	if(height > (yTop - yBottom)){
    		height = yTop - yBottom;
    		width = height/resY*resX;
    	}
    	
    	// The rectangle is pinned to one corner of the inner box by the angle signs. A
    	// non-negative horizontal angle keeps it on the left edge, otherwise on the right. A
    	// non-negative vertical angle keeps it on the bottom edge, otherwise on the top.
    	if(intHorizontalAngle>=0){
    		if(intVerticalAngle >=0){
    			correctCoordinate[0][0] = xLeft;
        		correctCoordinate[0][1] = yBottom + height;
        		correctCoordinate[1][0] = xLeft + width;
        		correctCoordinate[1][1] = yBottom + height;
        		correctCoordinate[2][0] = xLeft;
        		correctCoordinate[2][1] = yBottom;
        		correctCoordinate[3][0] = xLeft + width;
        		correctCoordinate[3][1] = yBottom;
    		}
    		else {
    			correctCoordinate[0][0] = xLeft;
    			correctCoordinate[0][1] = yTop;
    			correctCoordinate[1][0] = xLeft + width;
    			correctCoordinate[1][1] = yTop;
    			correctCoordinate[2][0] = xLeft;
    			correctCoordinate[2][1] = yTop - height;
    			correctCoordinate[3][0] = xLeft + width;
    			correctCoordinate[3][1] = yTop - height;
    		}
    	}

    	else if (intVerticalAngle >=0){
    		correctCoordinate[0][0] = xRight - width;
    		correctCoordinate[0][1] = yBottom + height;
    		correctCoordinate[1][0] = xRight;
    		correctCoordinate[1][1] = yBottom + height;
    		correctCoordinate[2][0] = xRight - width;
    		correctCoordinate[2][1] = yBottom;
    		correctCoordinate[3][0] = xRight ;
    		correctCoordinate[3][1] = yBottom ;
    	}
    	else {
    		correctCoordinate[0][0] = xRight - width;
    		correctCoordinate[0][1] = yTop;
    		correctCoordinate[1][0] = xRight ;
    		correctCoordinate[1][1] = yTop ;
    		correctCoordinate[2][0] = xRight - width;
    		correctCoordinate[2][1] = yTop - height;
    		correctCoordinate[3][0] = xRight ;
    		correctCoordinate[3][1] = yTop - height;
    	}

        return correctCoordinate;
    }

    /**
     * 逆水平坐标变换
     * @param coordinate
     * @param projectAngle
     * @param lensProjectorDistance
     * @return
     */
    private static double[][] inverseHorizontalCoordinate(double[][] coordinate,double projectAngle,double lensProjectorDistance){
    	
        double[][] correctCoordinate = new double[4][2];
        
            for(int i = 0; i < correctCoordinate.length;i++){
                correctCoordinate[i][0] = Math.tan(Math.atan(coordinate[i][0]/lensProjectorDistance)-projectAngle) * lensProjectorDistance;
                correctCoordinate[i][1] = coordinate[i][1];
                correctCoordinate[i][1] = correctCoordinate[i][1]*Math.sqrt(correctCoordinate[i][0]*correctCoordinate[i][0] + lensProjectorDistance*lensProjectorDistance)/lensProjectorDistance * Math.cos(Math.atan(correctCoordinate[i][0]/lensProjectorDistance)+projectAngle);  
            }
        return correctCoordinate;
    }

    /**
     * 逆垂直坐标变换
     * @param coordinate
     * @param projectAngle
     * @param lensProjectorDistance
     * @return
     */
    private static double[][] inverseVerticalCoordinate(double[][] coordinate,double projectAngle,double lensProjectorDistance){
    	
        double[][] correctCoordinate = new double[4][2];
        
            for(int i = 0; i < correctCoordinate.length;i++){
                correctCoordinate[i][1] = Math.tan(Math.atan(coordinate[i][1]/lensProjectorDistance)-projectAngle) * lensProjectorDistance;
                correctCoordinate[i][0] = coordinate[i][0]*Math.sqrt(correctCoordinate[i][1]*correctCoordinate[i][1] + lensProjectorDistance*lensProjectorDistance)/lensProjectorDistance * Math.cos(Math.atan(correctCoordinate[i][1]/lensProjectorDistance)+projectAngle);  
            }
        return correctCoordinate;
    }
    
    /**
     * 计算梯形矫正坐标的函数，6个参数分别为水平角度，俯仰角，分辨率比例，
     * DLP的分辨率宽，DLP的分辨率高，梯形矫正的模式
     * @param intHorizontalAngle  ，水平角度 
     * @param intVerticalAngle    ，俯仰角 
     * @param HDMIResolutionRatio ，分辨率比例
     * @param DlpResolX           ，DLP的分辨率宽
     * @param DlpResolY           ，DLP的分辨率高 
     * @param freeKeyStoneCorrectMode     ，梯形矫正的模式
     * @return
     *
     */
    public static int[] calKeyStoneCoordinate(int intHorizontalAngle, int intVerticalAngle, double HDMIResolutionRatio, 
		int DlpResolX, int DlpResolY,int freeKeyStoneCorrectMode)
    {
    	double Theta  = intHorizontalAngle * Math.PI / 180;

        double TaoTheta   = intVerticalAngle * Math.PI / 180;

        double[][] intOriginTmpPoint = new double[4][2];
        double[][] dVerticalKeyStonePoint = new double[4][2];
        double[][] dHorizontalKeyStonePoint = new double[4][2];
        double[][] dMaxRectanglePoint = new double[4][2];
        double[][] dInverseHorizontalPoint = new double[4][2];
        double[][] dCorrectCoordinate = new double[4][2];

        
        int[] keyStoneCoordinate = new int[8];
        
    	double widthCoefficient = 0.5 / HDMIResolutionRatio; //宽度方向的坐标系数
    	// With ratio 1 and a 1920x1080 panel, widthCoefficient is 0.5 and heightCoefficient is
    	// 0.5625. The frame then spans x from -50 to 50 and has a height of 56.25, which is 16:9.
    	double heightCoefficient = DlpResolY / (HDMIResolutionRatio * DlpResolX); //高度方向的坐标系数
		final int lensProjectorDistance = 100;
        // With both angles zero the full panel corners are returned directly and no trigonometry
        // is done.
        if(intHorizontalAngle == 0 && intVerticalAngle == 0 )
        {
            keyStoneCoordinate[0] = 0;
            keyStoneCoordinate[1] = 0;
            keyStoneCoordinate[2] = DlpResolX;
            keyStoneCoordinate[3] = 0;
            keyStoneCoordinate[4] = 0;
            keyStoneCoordinate[5] = DlpResolY;
            keyStoneCoordinate[6] = DlpResolX;
            keyStoneCoordinate[7] = DlpResolY;
        }
        else
        {
			//原始的梯形矫正4个点
			if((freeKeyStoneCorrectMode == HolatekOSConfig.DLP_VAL_PROJECTION_MODEL.PROJECTION_MODEL_FRONT.ordinal())||
			   (freeKeyStoneCorrectMode == HolatekOSConfig.DLP_VAL_PROJECTION_MODEL.PROJECTION_MODEL_REAR.ordinal()))				
			{
		        // For the front and rear projection models, the frame's bottom edge lies on y = 0
		        // and the frame extends upward. For any other model, the top edge lies on y = 0
		        // and the frame extends downward.
		        intOriginTmpPoint[0][0] = -lensProjectorDistance * widthCoefficient;
		        intOriginTmpPoint[0][1] = heightCoefficient * lensProjectorDistance;
		        intOriginTmpPoint[1][0] = intOriginTmpPoint[0][0] * (-1.0);
		        intOriginTmpPoint[1][1] = intOriginTmpPoint[0][1];
		        intOriginTmpPoint[2][0] = intOriginTmpPoint[0][0];
		        intOriginTmpPoint[2][1] = 0.0;
		        intOriginTmpPoint[3][0] = intOriginTmpPoint[0][0] * (-1.0);
		        intOriginTmpPoint[3][1] = 0.0;
			}
			else
			{
		        intOriginTmpPoint[0][0] = widthCoefficient * (-lensProjectorDistance);
		        intOriginTmpPoint[0][1] = 0.0;
		        intOriginTmpPoint[1][0] = intOriginTmpPoint[0][0] * (-1.0);
		        intOriginTmpPoint[1][1] = intOriginTmpPoint[0][1];
		        intOriginTmpPoint[2][0] = intOriginTmpPoint[0][0];
		        intOriginTmpPoint[2][1] = -lensProjectorDistance * heightCoefficient;
		        intOriginTmpPoint[3][0] = intOriginTmpPoint[0][0] * (-1.0);
		        intOriginTmpPoint[3][1] = intOriginTmpPoint[2][1];
			}

        //正变换：先垂直，再水平
        dVerticalKeyStonePoint = transformVerticalCoordinate(intOriginTmpPoint, TaoTheta, lensProjectorDistance);
        dHorizontalKeyStonePoint = transformHorizontalCoordinate(dVerticalKeyStonePoint, Theta, lensProjectorDistance);
        //找到最大的矩形的坐标
        dMaxRectanglePoint = findMaxRectangle(dHorizontalKeyStonePoint, intHorizontalAngle, intVerticalAngle, DlpResolX, DlpResolY);
        //反变换；
        dInverseHorizontalPoint =  inverseHorizontalCoordinate(dMaxRectanglePoint, Theta, lensProjectorDistance);
        dCorrectCoordinate = inverseVerticalCoordinate(dInverseHorizontalPoint, TaoTheta, lensProjectorDistance);

        // Each model coordinate is mapped linearly onto panel pixels: the frame's left edge goes
        // to 0 and its right edge to DlpResolX. y is flipped so the top edge goes to 0 and the
        // bottom edge to DlpResolY. The int cast truncates toward zero.
        keyStoneCoordinate[0] = (int)(DlpResolX*(intOriginTmpPoint[0][0] - dCorrectCoordinate[0][0])/(intOriginTmpPoint[0][0] - intOriginTmpPoint[1][0]));
        keyStoneCoordinate[1] = (int)(DlpResolY*(intOriginTmpPoint[0][1] - dCorrectCoordinate[0][1])/(intOriginTmpPoint[0][1] - intOriginTmpPoint[2][1]));
        keyStoneCoordinate[2] = (int)(DlpResolX*(intOriginTmpPoint[0][0] - dCorrectCoordinate[1][0])/(intOriginTmpPoint[0][0] - intOriginTmpPoint[1][0]));
        keyStoneCoordinate[3] = (int)(DlpResolY*(intOriginTmpPoint[0][1] - dCorrectCoordinate[1][1])/(intOriginTmpPoint[0][1] - intOriginTmpPoint[2][1]));
        keyStoneCoordinate[4] = (int)(DlpResolX*(intOriginTmpPoint[0][0] - dCorrectCoordinate[2][0])/(intOriginTmpPoint[0][0] - intOriginTmpPoint[1][0]));
        keyStoneCoordinate[5] = (int)(DlpResolY*(intOriginTmpPoint[0][1] - dCorrectCoordinate[2][1])/(intOriginTmpPoint[0][1] - intOriginTmpPoint[2][1]));
        keyStoneCoordinate[6] = (int)(DlpResolX*(intOriginTmpPoint[0][0] - dCorrectCoordinate[3][0])/(intOriginTmpPoint[0][0] - intOriginTmpPoint[1][0]));
        keyStoneCoordinate[7] = (int)(DlpResolY*(intOriginTmpPoint[0][1] - dCorrectCoordinate[3][1])/(intOriginTmpPoint[0][1] - intOriginTmpPoint[2][1]));
        }
        return keyStoneCoordinate;
    	
    }

    /**
     * 计算梯形矫正坐标，加上用户微调的偏移，再限制在分辨率允许的范围内
     * @return
     *
     */	
    public static int[] correctKeyStoneCoordinate(int[] keyStoneUserOffset,int intHorizontalAngle, int intVerticalAngle, double HDMIResolutionRatio, int DlpResolX, int DlpResolY, int freeKeyStoneCorrectMode)
    {
    	int[] keyStoneCoordinate = calKeyStoneCoordinate(intHorizontalAngle,intVerticalAngle,HDMIResolutionRatio,DlpResolX,DlpResolY,freeKeyStoneCorrectMode);
    	for(int i = 0; i < keyStoneCoordinate.length; i++)
    		keyStoneCoordinate[i] += keyStoneUserOffset[i];
    	if(keyStoneCoordinate[0] < 0) keyStoneCoordinate[0] = 0;
		else if (keyStoneCoordinate[0]>DlpResolX/threshold) keyStoneCoordinate[0] = DlpResolX/threshold;
		if(keyStoneCoordinate[1] < 0) keyStoneCoordinate[1] = 0;
		else if (keyStoneCoordinate[1]>DlpResolY/threshold) keyStoneCoordinate[1] = DlpResolY/threshold;

		if(keyStoneCoordinate[2] >DlpResolX) keyStoneCoordinate[2] = DlpResolX;
		else if(keyStoneCoordinate[2]<(threshold-1)*DlpResolX/threshold) keyStoneCoordinate[2] = (threshold-1)*DlpResolX/threshold;
		if(keyStoneCoordinate[3] < 0) keyStoneCoordinate[3] = 0;
		else if (keyStoneCoordinate[3]>DlpResolY/threshold) keyStoneCoordinate[3] = DlpResolY/threshold;

		if(keyStoneCoordinate[4] < 0) keyStoneCoordinate[4] = 0;
		else if (keyStoneCoordinate[4]>DlpResolX/threshold) keyStoneCoordinate[4] = DlpResolX/threshold;
		if(keyStoneCoordinate[5] >DlpResolY) keyStoneCoordinate[5] = DlpResolY;
		else if(keyStoneCoordinate[5]<(threshold-1)*DlpResolY/threshold) keyStoneCoordinate[5] = (threshold-1)*DlpResolY/threshold;

		
		if(keyStoneCoordinate[6] >DlpResolX) 
			keyStoneCoordinate[6] = DlpResolX;
		else if(keyStoneCoordinate[6]<(threshold-1)*DlpResolX/threshold) 
			keyStoneCoordinate[6] = DlpResolX*(threshold-1)/threshold;

		if(keyStoneCoordinate[7] >DlpResolY) 
			keyStoneCoordinate[7] = DlpResolY;
		else if(keyStoneCoordinate[7]<(threshold-1)*DlpResolY/threshold) 
			keyStoneCoordinate[7] = DlpResolY*(threshold-1)/threshold;

    	Log.d(TAG,"coordinate:"+Utility.array2String(keyStoneCoordinate));
		return keyStoneCoordinate;
    }
    /**
     * 判断输入的内容是否正确，这里用于检查梯形调节中的输入数据
     * @param min
     * @param max
     * @param val
     * @return
     */
  	public static int  checkInputValue(int min,int max,int val){
    	// Bounds are inclusive. Returns HOLATEK_SUCCESS (1) or HOLATEK_FAIL (0), not a boolean.
    	if((val <min)||(val >max))
    	{
    		return HOLATEK_FAIL;
    	}
    	return HOLATEK_SUCCESS;
    }
}
