-- Provinces, cities and districts for res/raw/area.db (read by data/AreaDataBase.java).
-- T_City.ProID refers to T_Province.ProSort; T_Zone.CityID refers to T_City.CitySort.
-- Build: python3 tools/make-area-db.py

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE T_Province (ProSort INTEGER PRIMARY KEY, ProName TEXT NOT NULL);
CREATE TABLE T_City (CitySort INTEGER PRIMARY KEY, CityName TEXT NOT NULL, ProID INTEGER NOT NULL);
CREATE TABLE T_Zone (ZoneID INTEGER PRIMARY KEY, ZoneName TEXT NOT NULL, CityID INTEGER NOT NULL);

INSERT INTO T_Province VALUES (1, '北京市');
INSERT INTO T_Province VALUES (2, '上海市');
INSERT INTO T_Province VALUES (3, '广东省');
INSERT INTO T_Province VALUES (4, '湖南省');
INSERT INTO T_Province VALUES (5, '广西壮族自治区');

INSERT INTO T_City VALUES (1, '北京市', 1);
INSERT INTO T_City VALUES (2, '上海市', 2);
INSERT INTO T_City VALUES (3, '广州市', 3);
INSERT INTO T_City VALUES (4, '深圳市', 3);
INSERT INTO T_City VALUES (5, '珠海市', 3);
INSERT INTO T_City VALUES (6, '长沙市', 4);
INSERT INTO T_City VALUES (7, '湘潭市', 4);
INSERT INTO T_City VALUES (8, '株洲市', 4);
INSERT INTO T_City VALUES (9, '南宁市', 5);
INSERT INTO T_City VALUES (10, '桂林市', 5);

INSERT INTO T_Zone VALUES (1, '东城区', 1);
INSERT INTO T_Zone VALUES (2, '西城区', 1);
INSERT INTO T_Zone VALUES (3, '朝阳区', 1);
INSERT INTO T_Zone VALUES (4, '海淀区', 1);
INSERT INTO T_Zone VALUES (5, '丰台区', 1);
INSERT INTO T_Zone VALUES (6, '黄浦区', 2);
INSERT INTO T_Zone VALUES (7, '徐汇区', 2);
INSERT INTO T_Zone VALUES (8, '静安区', 2);
INSERT INTO T_Zone VALUES (9, '浦东新区', 2);
INSERT INTO T_Zone VALUES (10, '越秀区', 3);
INSERT INTO T_Zone VALUES (11, '荔湾区', 3);
INSERT INTO T_Zone VALUES (12, '天河区', 3);
INSERT INTO T_Zone VALUES (13, '海珠区', 3);
INSERT INTO T_Zone VALUES (14, '白云区', 3);
INSERT INTO T_Zone VALUES (15, '罗湖区', 4);
INSERT INTO T_Zone VALUES (16, '福田区', 4);
INSERT INTO T_Zone VALUES (17, '南山区', 4);
INSERT INTO T_Zone VALUES (18, '宝安区', 4);
INSERT INTO T_Zone VALUES (19, '龙岗区', 4);
INSERT INTO T_Zone VALUES (20, '香洲区', 5);
INSERT INTO T_Zone VALUES (21, '斗门区', 5);
INSERT INTO T_Zone VALUES (22, '金湾区', 5);
INSERT INTO T_Zone VALUES (23, '芙蓉区', 6);
INSERT INTO T_Zone VALUES (24, '天心区', 6);
INSERT INTO T_Zone VALUES (25, '岳麓区', 6);
INSERT INTO T_Zone VALUES (26, '开福区', 6);
INSERT INTO T_Zone VALUES (27, '雨花区', 6);
INSERT INTO T_Zone VALUES (28, '雨湖区', 7);
INSERT INTO T_Zone VALUES (29, '岳塘区', 7);
INSERT INTO T_Zone VALUES (30, '湘潭县', 7);
INSERT INTO T_Zone VALUES (31, '天元区', 8);
INSERT INTO T_Zone VALUES (32, '芦淞区', 8);
INSERT INTO T_Zone VALUES (33, '荷塘区', 8);
INSERT INTO T_Zone VALUES (34, '兴宁区', 9);
INSERT INTO T_Zone VALUES (35, '青秀区', 9);
INSERT INTO T_Zone VALUES (36, '江南区', 9);
INSERT INTO T_Zone VALUES (37, '西乡塘区', 9);
INSERT INTO T_Zone VALUES (38, '秀峰区', 10);
INSERT INTO T_Zone VALUES (39, '叠彩区', 10);
INSERT INTO T_Zone VALUES (40, '象山区', 10);
INSERT INTO T_Zone VALUES (41, '七星区', 10);
