global story 0
if story != 26 goto s26
quest 26 2
quest 27 1
set story 27
enterMap 0 0 "D新的地方开启了！"
:s26
plotFinished
