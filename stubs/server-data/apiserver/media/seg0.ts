TS segment 0
