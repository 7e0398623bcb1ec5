/*
 * Looks up provinces, cities and zones in the area database through the AreaDataBaseHelper given
 * to the constructor, which must already be open because every method passes its SQL straight to
 * queryData. List methods turn each matching row into an AreaVo holding a name and an id, while
 * getCityList filters T_City by ProID and getZoneList filters T_Zone by CityID. Single-value
 * methods map an id to a name or a name to an id and read only the first matching row. No match
 * gives an empty list or "" rather than null, and each method closes its cursor before returning.
 */
package com.zs.bbg.data;

import android.database.Cursor;

import com.zs.bbg.vo.AreaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区数据库操作类
 * 
 */
public class AreaDataBase {
	/**
	 * Only stores the helper; opening and closing it is left to the caller.
	 */
	public AreaDataBase(AreaDataBaseHelper mHelp) {
		dbHelp = mHelp;
	}

	private AreaDataBaseHelper dbHelp;

	public List<AreaVo> getProvinceList() {
		String sql = "select  *  from T_Province";
		Cursor dbCursor =dbHelp.queryData(sql, null);
		List<AreaVo> areaList = new ArrayList<AreaVo>();
		if (dbCursor.getCount() > 0) {
			while (dbCursor.moveToNext()) {
				AreaVo areaVo = new AreaVo();
				// Provinces take their display name from ProName and their id from ProSort, the
				// same column getProvince matches against.
				areaVo.setName(dbCursor.getString(dbCursor.getColumnIndex("ProName")));
				areaVo.setId(dbCursor.getString(dbCursor.getColumnIndex("ProSort")));
				areaList.add(areaVo);
			}
		}

		dbCursor.close();
		return areaList;
	}

	public String getProvince(String id) {
		String sql = "select  *  from T_Province where ProSort = ?";
		// String.valueOf on a null id yields the text "null", so the query then looks for that
		// literal value instead of a NULL column.
		Cursor dbCursor = dbHelp.queryData(sql, new String[] { String.valueOf(id) });
		String provinceName = "";
		// With no matching row the result stays ""; with several matches only the first row's
		// ProName is returned.
		if (dbCursor.getCount() > 0) {
			dbCursor.moveToFirst();
			provinceName = dbCursor.getString(dbCursor.getColumnIndex("ProName"));
		}
		dbCursor.close();
		return provinceName;
	}

	public List<AreaVo> getCityList(String id) {
		String sql = "select  *  from T_City where ProID = ?";
		Cursor dbCursor = dbHelp.queryData(sql, new String[] { String.valueOf(id) });
		List<AreaVo> areaList = new ArrayList<AreaVo>();
		if (dbCursor.getCount() > 0) {
			while (dbCursor.moveToNext()) {
				AreaVo areaVo = new AreaVo();
				areaVo.setName(dbCursor.getString(dbCursor.getColumnIndex("CityName")));
				areaVo.setId(dbCursor.getString(dbCursor.getColumnIndex("CitySort")));
				areaList.add(areaVo);
			}
		}
		dbCursor.close();
		return areaList;
	}

	public String getCity(String id) {
		String sql = "select  *  from T_City where CitySort = ?";
		Cursor dbCursor = dbHelp.queryData(sql, new String[] { String.valueOf(id) });
		String cityName = "";
		List<AreaVo> areaList = new ArrayList<AreaVo>();
		if (dbCursor.getCount() > 0) {
			dbCursor.moveToFirst();
			cityName = dbCursor.getString(dbCursor.getColumnIndex("CityName"));
		}
		dbCursor.close();
		return cityName;
	}

	public List<AreaVo> getZoneList(String id) {
		String sql = "select  *  from T_Zone where CityID = ?";
		Cursor dbCursor = dbHelp.queryData(sql, new String[] { String.valueOf(id) });
		List<AreaVo> areaList = new ArrayList<AreaVo>();
		if (dbCursor.getCount() > 0) {
			while (dbCursor.moveToNext()) {
				AreaVo areaVo = new AreaVo();
				areaVo.setName(dbCursor.getString(dbCursor.getColumnIndex("ZoneName")));
				// Zones use ZoneID as their id, whereas provinces and cities use their *Sort
				// columns.
				areaVo.setId(dbCursor.getString(dbCursor.getColumnIndex("ZoneID")));
				areaList.add(areaVo);
			}
		}
		dbCursor.close();
		return areaList;
	}

	public String getZone(String id) {
		String sql = "select  *  from T_Zone where ZoneID = ?";
		Cursor dbCursor = dbHelp.queryData(sql, new String[] { String.valueOf(id) });
		String zoneName = "";
		if (dbCursor.getCount() > 0) {
			dbCursor.moveToFirst();
			zoneName = dbCursor.getString(dbCursor.getColumnIndex("ZoneName"));
		}
		dbCursor.close();
		return zoneName;
	}

	/**
	 * The reverse of getProvince: the name must equal ProName exactly under SQL "=", and the first
	 * match's ProSort is returned, or "" if none.
	 */
	public String getProvinceIdFormName(String name) {
		String sql = "select  *  from T_Province where ProName = ?";
		Cursor dbCursor = dbHelp.queryData(sql, new String[] { String.valueOf(name) });
		String provinceName = "";
		if (dbCursor.getCount() > 0) {
			dbCursor.moveToFirst();
			provinceName = dbCursor.getString(dbCursor.getColumnIndex("ProSort"));
		}
		dbCursor.close();
		return provinceName;
	}
	
	public String getCityIdFormName(String name) {
		String sql = "select  *  from T_City where CityName = ?";
		Cursor dbCursor = dbHelp.queryData(sql, new String[] { String.valueOf(name) });
		String cityName = "";
		if (dbCursor.getCount() > 0) {
			dbCursor.moveToFirst();
			cityName = dbCursor.getString(dbCursor.getColumnIndex("CitySort"));
		}
		dbCursor.close();
		return cityName;
	}

	public String getZoneIdFormName(String name) {
		String sql = "select  *  from T_Zone where ZoneName = ?";
		Cursor dbCursor = dbHelp.queryData(sql, new String[] { String.valueOf(name) });
		String zoneName = "";
		if (dbCursor.getCount() > 0) {
			dbCursor.moveToFirst();
			zoneName = dbCursor.getString(dbCursor.getColumnIndex("ZoneID"));
		}
		dbCursor.close();
		return zoneName;
	}
}
