global story 0
if story != 19 goto s19
quest 19 2
quest 20 1
set story 20
enterMap 0 0 "D新的地方开启了！"
:s19
if story != 24 goto s24
quest 24 2
quest 25 1
set story 25
enterMap 0 0 "D新的地方开启了！"
:s24
