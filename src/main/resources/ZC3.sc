global story 0
if story != 28 goto s28
quest 28 2
quest 29 1
set story 29
enterMap 0 0 "D新的地方开启了！"
:s28
if story != 36 goto s36
quest 36 2
quest 37 1
set story 37
enterMap 0 0 "D新的地方开启了！"
:s36
