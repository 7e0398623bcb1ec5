#!/usr/bin/env python3
"""Builds src/main/res/raw/area.db (R.raw.area, the area database) from tools/area.sql."""
import os
import sqlite3

here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, '..', 'src', 'main', 'res', 'raw', 'area.db')
if os.path.exists(out):
	os.remove(out)
db = sqlite3.connect(out)
db.execute('PRAGMA page_size = 1024')
with open(os.path.join(here, 'area.sql'), encoding='utf-8') as f:
	db.executescript(f.read())
db.commit()
db.execute('VACUUM')
db.close()
print(out)
