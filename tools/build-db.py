#!/usr/bin/env python3
"""Builds a SQLite database from the readable schema + seed SQL.
Usage: build-db.py SQL_FILE OUT_FILE [SERVER_DATA_JSON]
With SERVER_DATA_JSON, the database's version is set to that file's "databaseVersion"
(the newer database the stand-in server hands out)."""
import json, os, sqlite3, sys

sql_file, out = sys.argv[1], sys.argv[2]
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
with open(sql_file, encoding="utf-8") as f:
    db.executescript(f.read())
if len(sys.argv) > 3:
    with open(sys.argv[3], encoding="utf-8") as f:
        db.execute("UPDATE version SET version = ?", (json.load(f)["databaseVersion"],))
db.commit()
db.close()
